/*
 * Acts as the ready screen after an instrument link is made. It reads the device name, connection
 * type, target type and license string from its launching Intent, fills the device card, and gates
 * three go-test buttons that start MapsActivity. For CA5G and ONA targets, each button first asks
 * CheckDevice to switch the instrument's analyzer mode and persists OperationMode and ih_mode
 * before launching. A separate update path polls an SFTP session, compares the first remote file
 * name with the app version and hands the downloaded package to the system installer. A USB
 * receiver, registered in onResume and removed in onPause, switches conType to usb once permission
 * is granted.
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
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.FTPUtill;
import soltetec.viavi.com.eagleeye.common.Utils.SFTPUtill;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionController;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionUserInfo;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SftpProgressDialog;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.TaskCallbackHandler;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

public class EagleEyeMain_Ready extends Activity implements ConnectionCallback {
    String TAG = "EAGLEEYE_EagleEyeMain_Ready";

    /**
     * Instrument address. onResume reloads it from the IPAddress preference with default "0", and
     * a RESULT_OK from any launched activity replaces it with that activity's ipaddr extra. It is
     * passed unchanged to MapsActivity and to CheckDevice.ConnectDevice5G.
     */
    String ipaddr = null;
    final Context mContext = this;
    /**
     * Set true at the start of initConnectionInfo, before any device-name check, so an early
     * return there still leaves it true. Within this class only onActivityResult sets it back to
     * false. Settings and help refuse to open while it is false, and exitByBackKey turns it into
     * the activity result code.
     */
    boolean isConnected = false;
    /**
     * Loaded from the dev_mode preference in each onResume; when true, the history buttons show a
     * chooser of history screens instead of opening the clearance history directly.
     */
    boolean isDevMode = false;

    AlertDialog DialogAB = null;

    /**
     * Help assets are copied below this folder, and showHelpOnBrowser opens TARGET_BASE_PATH plus
     * "eagleeye_help/...pdf". For that reason assets_path must keep naming the same sub-folder
     * that the help buttons test for.
     */
    String TARGET_BASE_PATH = EagleeyeUtils.PATH_EAGLE_HELP;
    String assets_path = "eagleeye_help";
	/**
	 * Result of the license parser chosen for the current target in initConnectionInfo. While
	 * false, every go-test button shows a toast and the license dialog, and then stops.
	 */
	private boolean isLicenseEnabled = false;
	private boolean isConnectBtnPressed = false;
	private boolean isSettingBtnPressed = false;
	private boolean isHistoryBtnPressed = false;
	/**
	 * Per-option flags for CA4G and CA5G, one per row of the license dialog. checkLicense fills
	 * indices 0-4 and returns index 1. checkLicense5G fills 0-5, returns index 0 and copies
	 * indices 1, 3 and 4 into gssLicense, mTAGSLicense and mRANTagsLicense.
	 */
	private boolean[] licenselist = new boolean[6];
    /**
     * Flags for ONA. checkLicenseONA_Rev writes indices 0-9 from the first ten comma-separated
     * entries. showLicenselistDialog also reads index 10 for the sixth row.
     */
    private boolean[] onalicenselist = new boolean[11];
	/**
	 * Either "wifi" or "usb", always compared as literal strings. It is saved as ConType in
	 * onPause and read back in onCreate, onResume and from the launching Intent; the USB
	 * permission broadcast switches it to "usb".
	 */
	private String conType = "wifi";
	/**
	 * One of "CA4G", "CA5G" or "ONA". Any other value is handled like ONA by setTargettype (code
	 * 2) and by the final else branches of initConnectionInfo.
	 */
	private String targetType = "CA4G";
	private String ca5GOptions = "";	
	/**
	 * Holds "true" or "false" from String.valueOf after a license parse, or "" before one. It is
	 * forwarded to MapsActivity as the GSSlicense extra.
	 */
	private String gssLicense = "";
	/**
	 * Compared against the literals "true" and "false". An empty string matches neither, so before
	 * any license parse the TAGS button refuses to start and RANTAGSEnable resolves to "false".
	 */
	private String mTAGSLicense = "";
    private String mRANTagsLicense = "";
    private String strConnectedDevice = "";
	/**
	 * Boolean form of the RAN TAGS decision, passed to sendSetTAGSMode. The string form below goes
	 * into the MapsActivity extras. Both are recomputed on every go-test click.
	 */
	private boolean m_bRANTAGSEnable = false;

	private String mRANTAGSEnable = "";

	private boolean isUSBCableConnected = false;
	private boolean isUSBPermission = false;
	/**
	 * Custom broadcast action for the USB permission PendingIntent. onResume adds the same
	 * constant to the receiver's filter, which is how the permission answer reaches mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Static, but rebuilt in every onCreate. It is used only when the receiver requests permission
	 * for an attached device.
	 */
	private static PendingIntent mPermissionIntent;

	/**
	 * Message codes for mHandler_deviceCheckProgressDialog. TIME_OUT is also the delayed message
	 * behind the update-check timeout. The inner update tasks declare their own TIME_OUT field
	 * with value 10, which shadows this one inside them.
	 */
	public static int TIME_OUT = 1001;
	public static int CON_ERROR = 1002;
	public static int PERM_ERROR = 1003;

	/**
	 * Request codes for startActivityForResult. The spectrum clearance path passes a literal 0,
	 * which equals REQCODE_MAPSACTIVITY.
	 */
	public static final int REQCODE_MAPSACTIVITY = 0;
	public static final int REQCODE_SPECTRUMCONTROL = 1;
	
	/**
	 * Only PICKFILE_REQUEST_CODE has its own branch in onActivityResult. openFile starts its
	 * chooser with CHOOSE_FILE_REQUESTCODE, which falls to the default branch.
	 */
	private static final int PICKFILE_RESULT_CODE = 8778;
	private static final int CHOOSE_FILE_REQUESTCODE = 8777;
	private static final int PICKFILE_REQUEST_CODE = 8779;
	/**
	 * onActivityResult's pick-file branch sets tra and spec to null and then refills tra from
	 * traJsonparser.
	 */
	Trace tra = new Trace();
	SpectrumSetupData spec = new SpectrumSetupData();
	TraceParser traceparser = new TraceParser();
	TraceJSONParser traJsonparser = new TraceJSONParser();
	SpectrumJsonParser specJsonparser = new SpectrumJsonParser();
    /**
     * Firmware text shown on the device card for every target. It is loaded from FWVer with
     * default "3.000.000" and saved back in onPause. onActivityResult treats a card still showing
     * exactly that default as not connected.
     */
    private String mCA5GVer = "";
	
	SoundEffect mSound;

	LinearLayout ll_main_mode_ready;

    /* for session */
    private ArrayList<File> mFilenames = new ArrayList<File>();
    /**
     * Last remote listing delivered to showRemoteFiles. sftp_downloadFile and CheckNewVersionSFTP
     * read entry 0, so the server's listing order decides which package is checked and fetched.
     */
    private Vector<ChannelSftp.LsEntry> files;
    private File mRootFile;
    /**
     * Obtained lazily in sftp_connect. remote_handleMessage, download_handleMessage and the
     * polling thread call it without a null check, so they may only run after sftp_connect has
     * executed.
     */
    private SessionController mSessionController;
    private SessionUserInfo mSUI;
    /**
     * File name of the first remote entry. The same value drives the version comparison and is the
     * name handed to installAPK after the SFTP download.
     */
    private String mTargetFile;
    /* session control */
    private final RemoteHandler remoteHandler = new RemoteHandler(this);
    private final DownloadCompleteHandler downHandler = new DownloadCompleteHandler(this);

    private Handler mhandler = new Handler();
    /**
     * Shared by three parties: the 10-second timeout handler sets it, the listing callback sets
     * it, and the polling thread stops once it sees it. checkStartUpdate clears it for each new
     * check, so a timeout that fires after a finished listing does nothing.
     */
    private boolean m_updateChecked = false;
    /**
     * Set true by checkNewVersionFunc whenever the comparison completes without finding a newer
     * server version. A parse failure leaves it unchanged. It selects the "already latest" toast
     * over the "check failed" toast.
     */
    private boolean isLatestVersionSftp = false;

	/**
	 * Holds the activity only weakly, so a message still queued after the activity ends does not
	 * keep it in memory. Once the activity has been collected, such messages are silently dropped.
	 */
	static class RemoteHandler extends Handler { 
        private final WeakReference<EagleEyeMain_Ready> mActivity; 

        RemoteHandler(EagleEyeMain_Ready activity) { 
           mActivity = new WeakReference<EagleEyeMain_Ready>(activity); 
        } 
        @Override 
        public void handleMessage(Message msg) { 
            EagleEyeMain_Ready activity = mActivity.get(); 
            if (activity != null) { 
                    activity.remote_handleMessage(msg); 
            } 
        } 
    }

    /**
     * Uses the same weak-reference pattern as RemoteHandler. Every message is forwarded to
     * download_handleMessage while the activity is still reachable.
     */
    static class DownloadCompleteHandler extends Handler { 
        private final WeakReference<EagleEyeMain_Ready> mActivity; 

        DownloadCompleteHandler(EagleEyeMain_Ready activity) { 
           mActivity = new WeakReference<EagleEyeMain_Ready>(activity); 
        } 
        @Override 
        public void handleMessage(Message msg) { 
            EagleEyeMain_Ready activity = mActivity.get(); 
            if (activity != null) { 
                    activity.download_handleMessage(msg); 
            } 
        } 
    }
	
	private TextView tv_main_settings,tv_main_history,tv_main_help;
	TextView tv_licenselist_title;
    TextView tv_licenselist_010,tv_licenselist_011,tv_licenselist_016,tv_licenselist_180,tv_licenselist_181,tv_licenselist_046;
	TextView tv_licenselist_010_status,tv_licenselist_011_status,tv_licenselist_016_status,tv_licenselist_180_status,tv_licenselist_181_status;
	private TextView tv_update;

	RelativeLayout rl_license, rl_gotest_sc, rl_gotest_ih;
	RelativeLayout rl_main_bg, rl_main_menus;

	private Button btn_gotest_sc, btn_gotest_ih, btn_gotest_ih_tags;

	ImageView iv_conn,iv_con_status;
		
	ImageView iv_main_bg;
	ImageView iv_menu_setting, iv_menu_history, iv_menu_help;

	ImageView iv_main_update;
	
	UsbManager mUsbManager;

    /**
     * Not created anywhere in this class. The connect handler below and the ONA "BREAK" path in
     * initConnectionInfo call it without a null check, so it must be assigned before either can
     * run.
     */
    public ProgressDialog DeviceConnectProgressDialog;
	
	//fade in/out animation
	Animation fadeIn;
	Animation fadeOut;
	Animation myFadeInAnimation;
	
	//top/down animation
	Animation slide_in_top;
	Animation slide_out_bottom;

    private RelativeLayout rl_main_menu1, rl_main_menu2, rl_main_menu3;
    private RelativeLayout rl_main_input_IP, rl_main_connect, rl_main_connected, rl_main_go, rl_con_discon;
    private RelativeLayout rl_main_product;
    private RelativeLayout rl_check_update;
    private EditText et_ipaddr;
    private TextView tv_main_connect, tv_main_disconnect, tv_main_go;
	TextView tv_connect_wifi, tv_connect_usb;
	LinearLayout ll_type_wifi, ll_type_usb;
	TextView tv_con_type_usb;
	TextView tv_product_type_ca4g, tv_product_type_ca5g, tv_product_type_ona800;
	LinearLayout ll_product_ca4g, ll_product_ca5g, ll_product_ona800;
	ImageView lv_con_type;
	private ImageView iv_con_device;
	private ImageView iv_main_sc_bg;
	private ImageView iv_main_ih_bg;
	private TextView tv_con_name, tv_con_fw_text;

	//Custom font
	Typeface robo_light;
	Typeface robo_medium;
	Typeface robo_bold;
	Typeface robo_regular;

	private ViewSwitcher vs;
    private Button btn_checkupdate,btn_availableupdate;

	/**
	 * Filled by getScreenDimensions during onCreate.
	 */
	private int screen_width, screen_height;

	/**
	 * The one CheckDevice used for every instrument command from this screen, with this activity
	 * registered as its ConnectionCallback. setTargettype maps targetType to its numeric code: 0
	 * for CA4G, 1 for CA5G, 2 otherwise.
	 */
	private CheckDevice checkdevice;

    private ProgressDialog updateCheckDialog;

    private TextView tv_con_license_title;
    private TextView tv_con_license_text;
    private RelativeLayout rl_con_license_text;
	
	/**
	 * "1" after a spectrum clearance launch and "0" after an interference or TAGS launch. It is
	 * persisted as OperationMode and reloaded in onResume. The CA4G clearance branch refuses to
	 * start while it reads "1".
	 */
	private String mOperationMode = "";
	/**
	 * Reloaded from the isSCActivate and isIHActivate preferences in every onResume. They gate the
	 * clearance button and the two interference buttons respectively.
	 */
	private boolean isSCActivate = false;
	private boolean isIHActivate = false;

	/**
	 * Persisted as ih_mode: "1" after a TAGS launch, "0" after an interference or clearance
	 * launch.
	 */
	private String mIHMode = "";

    /**
     * Refreshed in onResume for CA5G and ONA. Over Wi-Fi, an empty value there triggers
     * ConnectDevice5G. The go-test paths only log it on the USB branch.
     */
    private String m_strDeviceCurrentMode = "";

    /**
     * Bound to the main looper so it may touch the dialog and show toasts. Each code acts only
     * while isConnected is false. TIME_OUT and CON_ERROR act only while the progress dialog is
     * showing, so a late message after success or dismissal has no effect. Each acting case clears
     * isConnectBtnPressed and plays the error sound.
     */
    Handler mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_OUT && !isConnected) {
                if (DeviceConnectProgressDialog.isShowing()) {
                    DeviceConnectProgressDialog.dismiss();
                    isConnectBtnPressed = false;
                    mSound.PlaySound(0, 2);
                    Toast.makeText(mContext, R.string.main_toast_con_fail, Toast.LENGTH_SHORT).show();
                }
            }
            else if (msg.what == CON_ERROR && !isConnected) {
                if (DeviceConnectProgressDialog.isShowing()) {
                    DeviceConnectProgressDialog.dismiss();
                    isConnectBtnPressed = false;
                    mSound.PlaySound(0, 2);
                    Toast.makeText(mContext, R.string.cableReconnect, Toast.LENGTH_SHORT).show();
                }
            }
            else if (msg.what == PERM_ERROR && !isConnected && DeviceConnectProgressDialog.isShowing()) {
                DeviceConnectProgressDialog.dismiss();
                isConnectBtnPressed = false;
                mSound.PlaySound(0, 2);
            }
        }
    };

    /**
     * Order matters here. checkdevice is created before the setTargettype call near the end, and
     * targetType is read from preferences just before that call. The USB manager and permission
     * PendingIntent come last because only the receiver registered in onResume uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // framework rejects the request.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.eagleeyemain_ready);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    Window window = getWindow();
	    // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    // finally change the color
	    window.setStatusBarColor(Color.parseColor("#FF31054A"));
        
        tv_main_settings = (TextView)findViewById(R.id.tv_main_settings);
        tv_main_history = (TextView)findViewById(R.id.tv_main_history);
        tv_main_help = (TextView)findViewById(R.id.tv_main_help);

        tv_main_settings.setTypeface(robo_bold);
        tv_main_history.setTypeface(robo_bold);
        tv_main_help.setTypeface(robo_bold);

	    rl_license = (RelativeLayout)findViewById(R.id.rl_con_license);
        rl_main_bg = (RelativeLayout)findViewById(R.id.rl_main_ready);

        ll_main_mode_ready = (LinearLayout)findViewById(R.id.ll_main_mode_ready);

        btn_gotest_sc = (Button)findViewById(R.id.btn_main_gotest_sc);
        btn_gotest_ih = (Button)findViewById(R.id.btn_main_gotest_ih);
        btn_gotest_ih_tags = (Button)findViewById(R.id.btn_main_gotest_ih_tags);

        rl_main_menus = (RelativeLayout)findViewById(R.id.rl_main_menus);
        rl_main_menu1 = (RelativeLayout)findViewById(R.id.rl_main_menu1);
        rl_main_menu2 = (RelativeLayout)findViewById(R.id.rl_main_menu2);
        rl_main_menu3 = (RelativeLayout)findViewById(R.id.rl_main_menu3);
        iv_conn = (ImageView)findViewById(R.id.iv_main_connect);

        rl_con_discon = (RelativeLayout)findViewById(R.id.rl_con_discon);
        iv_con_status = (ImageView)findViewById(R.id.iv_con_status);
        iv_menu_setting = (ImageView)findViewById(R.id.iv_main_settings);
        iv_menu_history = (ImageView)findViewById(R.id.iv_main_history);
        iv_menu_help = (ImageView)findViewById(R.id.iv_main_help);

        btn_checkupdate = (Button)findViewById(R.id.btn_checkupdate);
        btn_availableupdate = (Button)findViewById(R.id.btn_availableupdate);

        iv_con_device = (ImageView)findViewById(R.id.iv_con_device);
        tv_con_name = (TextView)findViewById(R.id.tv_con_name);
        tv_con_fw_text = (TextView)findViewById(R.id.tv_con_fw_text);

		/* license */
		tv_con_license_title = (TextView)findViewById(R.id.tv_con_license_title);
        tv_con_license_text = (TextView)findViewById(R.id.tv_con_license_text);
        rl_con_license_text = (RelativeLayout)findViewById(R.id.rl_con_license_text);

        tv_con_name.setTypeface(robo_bold);
        tv_con_fw_text.setTypeface(robo_medium);

		tv_connect_wifi = (TextView)findViewById(R.id.tv_connect_wifi);
		tv_connect_usb = (TextView)findViewById(R.id.tv_connect_usb);

        rl_main_product = (RelativeLayout)findViewById(R.id.rl_main_product);
		ll_product_ca4g = (LinearLayout)findViewById(R.id.ll_product_ca4g);
		ll_product_ca5g = (LinearLayout)findViewById(R.id.ll_product_ca5g);
		ll_product_ona800 = (LinearLayout)findViewById(R.id.ll_product_ona800);
		tv_product_type_ca4g = (TextView)findViewById(R.id.tv_product_ca4g);
		tv_product_type_ca5g = (TextView)findViewById(R.id.tv_product_ca5g);
		tv_product_type_ona800 = (TextView)findViewById(R.id.tv_product_ona800);

        iv_main_sc_bg = (ImageView)findViewById(R.id.iv_main_sc_bg);
        iv_main_ih_bg = (ImageView)findViewById(R.id.iv_main_ih_bg);

        // Fonts are loaded from assets. showLicenselistDialog applies them to its rows later.
        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		// Lays the content out as stable fullscreen, hiding the status bar.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		// Starts with target code 0; setTargettype replaces it once the saved TargetType has been
		// read.
		checkdevice = new CheckDevice(mContext);
		checkdevice.setConnectionCallback(this);
		checkdevice.setTargetType(0);
		
        mSound = new SoundEffect(mContext);
        
        // get screen size
        getScreenDimensions();
        
        //Set exception handler
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		//Animation Declare
		slide_in_top = AnimationUtils.loadAnimation(this, R.anim.slide_top);
		slide_out_bottom = AnimationUtils.loadAnimation(this, R.anim.slide_bottom);
		// check navigation/status bar
		boolean bRet = isNavigationBar();
		Log.d(TAG, "navigation bar = " + bRet);
		
		float scale = getResources().getDisplayMetrics().density;
		int offset = (int) (1374 * scale + 0.5f);
		Log.d(TAG, "navigation bar scale = " + scale );

        // Must run after rl_main_bg, iv_main_sc_bg and iv_main_ih_bg have been looked up, since it
        // resizes those views.
        setAdaptiveLayout();


        // Clears option flags 0-4 before any license parse. Index 5 keeps the Java default of
        // false.
        for (int x = 0; x < 5; x++) {
            licenselist[x] = false;
        }
		
// Go Test Button
		btn_gotest_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Spectrum clearance entry point. Checks run in a fixed order: GPS provider on,
				// then a valid license, then SC activation. Each failure shows its own prompt and
				// stops the click. Only after all three pass is the MapsActivity Intent built.
				if (!checkGPSenabled())
				{
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.location_disable)
							.setMessage(R.string.location_disable_msg)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
															int arg1) {

											Intent intent = new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											// Opens the location settings screen. Nothing
											// re-checks on return, so the user must press the
											// button again.
											startActivity(intent);
										}
									}).show();
				}
				else
				{
					if (!isLicenseEnabled)
					{
						Toast.makeText(mContext, R.string.license_disable_toast, Toast.LENGTH_LONG).show();
						showLicenselistDialog();
						return;
					}

                    if (!isSCActivate) {
                        Toast.makeText(mContext, R.string.toast_needto_sc_license, Toast.LENGTH_LONG).show();
                        return;
                    }

					// RAN TAGS is enabled only when the TAGS license is exactly "false" and RAN
					// TAGS is exactly "true". For example, TAGS "true" with RAN "true" gives
					// "false". An empty TAGS string before any parse also gives "false".
					if (mTAGSLicense.equals("false") && mRANTagsLicense.equals("true")) {
                        m_bRANTAGSEnable = true;
                        mRANTAGSEnable = "true";
                    } else {
                        m_bRANTAGSEnable = false;
                        mRANTAGSEnable = "false";
                    }

                    Intent intent = new Intent(getApplicationContext(),
							MapsActivity.class);
					intent.putExtra("ipaddr",ipaddr);
                    intent.putExtra("devicename",strConnectedDevice);
                    intent.putExtra("ConType",conType);
					intent.putExtra("TargetType",targetType);
					intent.putExtra("GSSlicense",gssLicense);
					intent.putExtra("RANTAGSEnable", mRANTAGSEnable);
					Log.d(TAG, "ipaddr = " + ipaddr);

					// Over Wi-Fi, the instrument mode is read before and after a fresh
					// ConnectDevice5G, with a 200 ms pause on the UI thread between, and the
					// strings read are only logged. Over USB, the mode cached by onResume is
					// logged. The actual mode switch waits for the user to confirm the dialog.
					if (targetType.equals("CA5G") || targetType.equals("ONA")) {
						if (conType.equals("wifi")) {
							String strMode = checkdevice.getCurrentInstrumentModeString();
							Log.d(TAG, "instrument current mode = " + strMode);
							checkdevice.ConnectDevice5G(ipaddr);
							try {
								Thread.sleep(200);
							} catch (Exception e) {
							}
							checkdevice.checkCurrentModeString();
							Log.d(TAG, "instrument current mode sc (wifi) = " + strMode);
						}
						else {
							Log.d(TAG, "instrument current mode sc (tmc) = " + m_strDeviceCurrentMode);
						}

                        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(R.string.main_dialog_connection_title)
                                .setMessage(R.string.check_ca5g_ia_mode)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

										// Wi-Fi sends the IA-mode command over a fresh connection
										// and then ends the CheckDevice session. USB sends
										// sendSetIAMode(1) over the existing link.
										if (conType.equals("wifi")) {
											checkdevice.ConnectDevice5G(ipaddr);
											checkdevice.sendSetIAModeNew(ipaddr);
											checkdevice.CheckDeviceFinished();
										}
										else {
											Log.d(TAG, "instrument current mode sc (tmc) ok = " + m_strDeviceCurrentMode);
											checkdevice.sendSetIAMode(1);
										}

                                        // Records clearance mode as OperationMode "1" and ih_mode
                                        // "0". apply writes asynchronously; onResume later reads
                                        // the same keys.
                                        mOperationMode = "1";
                                        mIHMode = "0";

                                        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        SharedPreferences.Editor mEdit1 = SP.edit();
                                        mEdit1.putString("OperationMode", mOperationMode);
                                        mEdit1.putString("ih_mode", mIHMode);
                                        mEdit1.apply();

                                        if (mOperationMode.equals("1")) {
                                            if (isSCActivate) {
                                                checkdevice.setCurrentInstrumentModeString("interferenceAnalyzer");
                                                startActivityForResult(intent, 0);
                                            }
                                            else {
                                                Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else {
                                            Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
					}
					else {
                        // CA4G sends no mode command. It refuses with the clearance-failure toast
                        // when the last persisted mode is "1", and otherwise launches MapsActivity
                        // directly.
                        if (mOperationMode.equals("1")) {
                            Toast.makeText(EagleEyeMain_Ready.this, R.string.clearance_run_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
						startActivityForResult(intent,REQCODE_MAPSACTIVITY);
					}
					Log.d(TAG,"MotionEvent.ACTION_UP >> startActivity~");
				}
			}
		});

        btn_gotest_ih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Interference hunting entry point. It uses the same gates as clearance, except it
                // checks IH activation instead of SC. Its extras also carry TAGSlicense.
                if (!checkGPSenabled())
                {
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(R.string.location_disable)
                            .setMessage(R.string.location_disable_msg)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                            int arg1) {

                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intent);
                                        }
                                    }).show();
                }
                else
                {
				
                    if (!isLicenseEnabled)
                    {
                        Toast.makeText(mContext, R.string.license_disable_toast, Toast.LENGTH_LONG).show();
                        showLicenselistDialog();
                        return;
                    }
                    if (!isIHActivate)
                    {
                        Toast.makeText(mContext, R.string.toast_needto_ih_standard_license, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (mTAGSLicense.equals("false") && mRANTagsLicense.equals("true")) {
                        m_bRANTAGSEnable = true;
                        mRANTAGSEnable = "true";
                    } else {
                        m_bRANTAGSEnable = false;
                        mRANTAGSEnable = "false";
                    }

                    Intent intent = new Intent(getApplicationContext(),
                        MapsActivity.class);
                    intent.putExtra("ipaddr",ipaddr);
                    Log.d(TAG, "devicename = " + strConnectedDevice);
                    intent.putExtra("devicename",strConnectedDevice);
                    intent.putExtra("ConType",conType);
                    intent.putExtra("TargetType",targetType);
                    intent.putExtra("GSSlicense",gssLicense);
                    intent.putExtra("TAGSlicense", mTAGSLicense);
					intent.putExtra("RANTAGSEnable", mRANTAGSEnable);
                    Log.d(TAG, "targetType = " + targetType);

                    if (targetType.equals("CA5G") || targetType.equals("ONA")) {
						if (conType.equals("wifi")) {
							String strMode = checkdevice.getCurrentInstrumentModeString();
							Log.d(TAG, "current measure mode = " + strMode + " / " + checkdevice.getCurrentInstrumentMode());
							Log.d(TAG, "current measure mode = " + strMode + " / " + checkdevice.getCurrentInstrumentMode());
							checkdevice.ConnectDevice5G(ipaddr);
							try {
								Thread.sleep(200);
							} catch (Exception e) {
							}

							checkdevice.checkCurrentModeString();
							Log.d(TAG, "instrument current mode = " + strMode);
						}
						else {
							Log.d(TAG, "instrument current mode ih (tmc) = " + m_strDeviceCurrentMode);
						}

                        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(R.string.main_dialog_connection_title)
                                .setMessage(R.string.check_ca5g_ia_mode)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
										// Same mode switch as the clearance path: Wi-Fi uses a
										// fresh connection then ends the session, while USB sends
										// sendSetIAMode(1).
										if (conType.equals("wifi")) {
											checkdevice.ConnectDevice5G(ipaddr);
											checkdevice.sendSetIAModeNew(ipaddr);
											checkdevice.CheckDeviceFinished();
										}
										else {
											Log.d(TAG, "instrument current mode ih (tmc) ok = " + m_strDeviceCurrentMode);
											checkdevice.sendSetIAMode(1);
										}

                                        // Records interference mode as OperationMode "0" and
                                        // ih_mode "0". The check just below therefore always takes
                                        // the launch branch.
                                        mOperationMode = "0";
                                        mIHMode = "0";

                                        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                        SharedPreferences.Editor mEdit1 = SP.edit();
                                        mEdit1.putString("OperationMode", mOperationMode);
                                        mEdit1.putString("ih_mode", mIHMode);
                                        Log.d(TAG, "ih_mode = " + mIHMode);

                                        mEdit1.apply();
                                        if (mOperationMode.equals("0")) {
                                            checkdevice.setCurrentInstrumentModeString("interferenceAnalyzer");
                                            startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                                        }
                                        else {
                                            Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancelling ends the CheckDevice session that ConnectDevice5G opened
                            // above.
                            public void onClick(DialogInterface dialog, int whichButton) {
								checkdevice.CheckDeviceFinished();
                            }
                        }).show();
                    }
                    else {
                        // CA4G launches directly, without any mode command and without changing
                        // the persisted modes.
                        startActivityForResult(intent,REQCODE_MAPSACTIVITY);
                    }
                    Log.d(TAG,"MotionEvent.ACTION_UP >> startActivity~");
                }
            }
        });
        btn_gotest_ih_tags.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
                // TAGS entry point. Unlike the other two buttons it skips the GPS check. It
                // requires a valid license, IH activation, and at least one of the TAGS or RAN
                // TAGS licenses being exactly "true".
                if (!isLicenseEnabled)
                {
                    Toast.makeText(mContext, R.string.license_disable_toast, Toast.LENGTH_LONG).show();
                    showLicenselistDialog();
                    return;
                }
                if (!isIHActivate)
				{
					Toast.makeText(mContext, R.string.toast_needto_ih_standard_license, Toast.LENGTH_LONG).show();
					return;
				}

                Log.d(TAG, "licenselist mTAGSLicense = " + mTAGSLicense + " / " + mRANTagsLicense);
                // Traced cases: TAGS "false" with RAN "false" is refused. "true"/"false" is
                // allowed with RANTAGSEnable "false". "false"/"true" is allowed with RANTAGSEnable
                // "true".
                if (!mTAGSLicense.equals("true") && !mRANTagsLicense.equals("true")) {
                    Toast.makeText(mContext, R.string.license_tags_disable_toast, Toast.LENGTH_LONG).show();
                    showLicenselistDialog();
                    return;
                } else {
                    /* check if ran tags is true */
                    if (mTAGSLicense.equals("false") && mRANTagsLicense.equals("true")) {
                        m_bRANTAGSEnable = true;
                        mRANTAGSEnable = "true";
                    } else {
                        m_bRANTAGSEnable = false;
                        mRANTAGSEnable = "false";
                    }
                    Log.d(TAG, "tag license tags " + mTAGSLicense + " / ran " + mRANTagsLicense + " / ran tags result = " + m_bRANTAGSEnable);
                }

				Intent intent = new Intent(getApplicationContext(),
				MapsActivity.class);
				intent.putExtra("ipaddr",ipaddr);
                Log.d(TAG, "devicename = " + strConnectedDevice);
                intent.putExtra("devicename",strConnectedDevice);
				intent.putExtra("ConType",conType);
				intent.putExtra("TargetType",targetType);
                intent.putExtra("GSSlicense",gssLicense);
                intent.putExtra("TAGSlicense", mTAGSLicense);
                intent.putExtra("RANTAGSEnable", mRANTAGSEnable);
				Log.d(TAG, "targetType = " + targetType);

				// Only CA5G and ONA reach MapsActivity from this button. For CA4G the click ends
				// after the Intent is built.
				if (targetType.equals("CA5G") || targetType.equals("ONA"))
				{
					if (conType.equals("wifi")) {
						String strMode = checkdevice.getCurrentInstrumentModeString();
						checkdevice.checkCurrentModeString();
						Log.d(TAG, "current measure mode = " + strMode + " / " + mIHMode + " / " + checkdevice.getCurrentInstrumentMode());
						checkdevice.ConnectDevice5G(ipaddr);
						try {
							// Shorter 80 ms pause than the other two buttons before the second
							// mode query.
							Thread.sleep(80);
						} catch (Exception e) {}
						checkdevice.checkCurrentModeString();
						Log.d(TAG, "instrument current mode ih tags = " + strMode);
					}
					else {
						Log.d(TAG, "instrument current mode ih tags (tmc) = " + m_strDeviceCurrentMode);
					}

					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.main_dialog_tags_setting_title)
							.setMessage(R.string.check_ca5g_tags_setting)
							.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									// On Wi-Fi, mIHMode is first derived from the cached mode
									// string (AGPGSAnalyzer gives "1", anything else "0"). Then
									// sendSetTAGSMode runs over a fresh connection with first
									// argument 0. The USB branch passes 1 instead, over the
									// existing link.
									if (conType.equals("wifi")) {
										String strMode = checkdevice.getCurrentInstrumentModeString();
										Log.d(TAG, "instrument current mode ih mode tag = " + strMode + " / " + mIHMode);
										if (strMode.equals("AGPGSAnalyzer")) {
											mIHMode = "1";
										} else if (strMode.equals("interferenceAnalyzer")) {
											mIHMode = "0";
											Log.d(TAG, "instrument current mode ih mode tag 2= " + strMode + " / " + mIHMode);
										} else {
											mIHMode = "0";
										}
										checkdevice.ConnectDevice5G(ipaddr);
										checkdevice.sendSetTAGSMode(0, m_bRANTAGSEnable);
										checkdevice.CheckDeviceFinished();
									}
									else {
										Log.d(TAG, "instrument current mode ih mode tag (tmc) = " + m_strDeviceCurrentMode + " / " + mIHMode);
										Log.d(TAG, "instrument current mode ih mode tag (tmc) = " + checkdevice.getUSBTMCStatus());
										checkdevice.sendSetTAGSMode(1, m_bRANTAGSEnable);
									}

									// These assignments override the mIHMode chosen above, so a
									// confirmed TAGS launch always persists OperationMode "0" and
									// ih_mode "1".
									mOperationMode = "0";
									mIHMode = "1";

									SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
									SharedPreferences.Editor mEdit1 = SP.edit();
									mEdit1.putString("OperationMode", mOperationMode);
									mEdit1.putString("ih_mode", mIHMode);
									mEdit1.apply();
									if (mOperationMode.equals("0")) {
										checkdevice.setCurrentInstrumentModeString("AGPGSAnalyzer");
										startActivityForResult(intent, REQCODE_MAPSACTIVITY);
									}
									else {
										Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
									}
								}
							}).setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							checkdevice.CheckDeviceFinished();
						}
					}).show();
				}

				Log.d(TAG,"MotionEvent.ACTION_UP >> startActivity~");
            }
        });
		
// connection status button
        iv_con_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The status icon behaves like the Back key: it ends the CheckDevice session and
                // closes this screen with a result.
                exitByBackKey();
            }
        });
		
// License button
        rl_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLicenselistDialog();
            }
        });

// SETTINGS button
        rl_main_menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a connection. SettingsActivity receives isPlay false and the current
                // target type. The pressed flag is set and cleared within this same click because
                // startActivity returns at once.
                if (isSettingBtnPressed)
                    return;

                if (!isConnected) {
                    Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                isSettingBtnPressed = true;

                Intent intent = new Intent(EagleEyeMain_Ready.this, SettingsActivity.class);
                intent.putExtra("isPlay", false);
                intent.putExtra("mTargetType", targetType);
                startActivity(intent);
                isSettingBtnPressed = false;
            }
        });
        iv_menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSettingBtnPressed)
                    return;

                if (!isConnected) {
                    Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                isSettingBtnPressed = true;

                Intent intent = new Intent(EagleEyeMain_Ready.this, SettingsActivity.class);
                intent.putExtra("isPlay", false);
                intent.putExtra("mTargetType", targetType);
                startActivity(intent);
                isSettingBtnPressed = false;
            }
        });

// HISTORY button
        rl_main_menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHistoryBtnPressed)
                    return;

                // In dev mode a chooser of history screens opens. Otherwise the spectrum clearance
                // history opens directly, with no connection check.
                if (isDevMode) {
                    createDialogBox();
                }
                else {
                    Intent intent = new Intent(EagleEyeMain_Ready.this, HistoryActivity_SpectrumClearance.class);
                    startActivity(intent);
                }
            }
        });
        iv_menu_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHistoryBtnPressed)
                    return;
                if (isDevMode) {
                    createDialogBox();
                }
                else {
                    Intent intent = new Intent(EagleEyeMain_Ready.this, HistoryActivity_SpectrumClearance.class);
                    startActivity(intent);
                }
            }
        });

// HELP BUTTON
        rl_main_menu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help requires a connection. A marker file named after the version string "1.6.4"
                // inside the copied help folder means the copy is current, so the PDF opens at
                // once. Otherwise the folder is removed and the assets are copied again, and
                // DownloadFileAsync opens the PDF when done. Exceptions here are swallowed, so a
                // failure simply opens nothing.
                if (!isConnected) {
                    Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, "#HELP iv_menu_help setOnClickListener ");

                File dir = new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help");
                Log.d(TAG, "#HELP dir = " + dir.getAbsolutePath());
                if (dir.exists()) {
                    try {
                        String versionName = "1.6.4";
                        File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help/" + versionName + ".txt");
                        Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());
                        if (helpversion.exists()) {
                            Log.d(TAG, "#HELP showHelpOnBrowser()");
                            showHelpOnBrowser();
                        } else {
                            // deleteFiles returns true as soon as the rm process starts and does
                            // not wait for it. If exec fails, no copy runs and no PDF opens.
                            if (deleteFiles(dir)) {
                                Log.d(TAG, "#HELP Delete dir OK.");
                                Log.d(TAG, "#HELP CopyAsset");
                                DownloadFileAsync copyAssets = new DownloadFileAsync();
                                copyAssets.execute();
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Log.d(TAG, "#HELP dir is not exists. CopyAsset");
                    DownloadFileAsync copyAssets = new DownloadFileAsync();
                    copyAssets.execute();
                }
            }
        });
        // Duplicate of the menu-row help handler for the icon; the two must be changed together.
        iv_menu_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isConnected) {
                    Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(TAG, "#HELP iv_menu_help setOnClickListener ");

                File dir = new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help");
                Log.d(TAG, "#HELP dir = " + dir.getAbsolutePath());
                if (dir.exists()) {
                    try {
                        String versionName = "1.6.4";
                        File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help/" + versionName + ".txt");
                        Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());
                        if (helpversion.exists()) {
                            Log.d(TAG, "#HELP showHelpOnBrowser()");
                            showHelpOnBrowser();
                        } else {
                            if (deleteFiles(dir)) {
                                Log.d(TAG, "#HELP Delete dir OK.");
                                Log.d(TAG, "#HELP CopyAsset");
                                DownloadFileAsync copyAssets = new DownloadFileAsync();
                                copyAssets.execute();
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Log.d(TAG, "#HELP dir is not exists. CopyAsset");
                    DownloadFileAsync copyAssets = new DownloadFileAsync();
                    copyAssets.execute();
                }
            }
        });

// check update button
        btn_checkupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update check needs the network test from EagleeyeUtils.isOnline to pass;
                // otherwise it only shows a toast.
                if (EagleeyeUtils.isOnline(mContext)) {

                    if (Build.VERSION.SDK_INT >= 24) {
                        // On API 26 and later, if the app may not request package installs, the
                        // user is sent to this app's unknown-sources settings page and the check
                        // is abandoned. The user must press the button again after granting. The
                        // second block does the same but starts the page for a result with
                        // INSTALL_PACKAGES_REQUESTCODE.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED){
                            if(Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()){
                                Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();
                                getPackageManager().canRequestPackageInstalls();
                                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))));
                                return;
                            }
                        }

                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED){
                            if(Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()){
                                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), INSTALL_PACKAGES_REQUESTCODE);
                                return;
                            }
                        }
                    }

                    // Check update from server
                    checkStartUpdate();
                    // Pauses the UI thread 200 ms after the background SFTP check has been
                    // started.
                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                        ex.toString();
                    }
                } else {
                    Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
                    return;
                }

            }
        });

        // Creates the working folders before any help copy or package download can need them.
        checkEagleFolder();

        // Restores the values onPause saved, so the device card and target code survive a restart
        // of this screen.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        conType = SP.getString("ConType", "wifi");
        targetType = SP.getString("TargetType", "CA4G");
        Log.d(TAG, "ConType, TargetType = " + conType + " / " + targetType);

        mCA5GVer = SP.getString("FWVer", "3.000.000");
        Log.d(TAG, "mCA5GVer = " + mCA5GVer);

        setContype();
        setTargettype();

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // FLAG_MUTABLE lets the system add the device and grant result extras to the broadcast.
        // setPackage keeps the broadcast inside this app.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Launches MapsActivity using the displayed device name rather than strConnectedDevice. For
     * CA5G and ONA it only asks for confirmation and sends no mode command. On OK it starts when
     * the persisted mode is interference, or when it is clearance and SC is activated.
     */
    public void TestGoFunc() {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        intent.putExtra("ipaddr",ipaddr);
        intent.putExtra("devicename",tv_con_name.getText());
        intent.putExtra("ConType",conType);
        intent.putExtra("TargetType",targetType);
        intent.putExtra("GSSlicense",gssLicense);
        Log.d(TAG, "ipaddr = " + ipaddr);
        if ( !(targetType.equals("CA5G")) && !(targetType.equals("ONA")) )
        {
            startActivityForResult(intent, REQCODE_MAPSACTIVITY);
        }
        else
        {
            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.main_dialog_connection_title)
                    .setMessage(R.string.check_ca5g_ia_mode)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (mOperationMode.equals("1")) {
                                if (isSCActivate) {
                                    startActivityForResult(intent, 0);
                                }
                                else {
                                    Toast.makeText(EagleEyeMain_Ready.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                startActivityForResult(intent, REQCODE_MAPSACTIVITY);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).show();
        }
        Log.d(TAG,"MotionEvent.ACTION_UP >> startActivity~");
    }

	/**
	 * Looks up the framework boolean config_showNavigationBar by name. An identifier of 0 means
	 * the resource was not found, which is reported as no navigation bar.
	 */
	public boolean isNavigationBar() {
		int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			return getResources().getBoolean(id);
		}
		return false;
	}

	private void hideNavigationBar()
	{
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN;

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	
	public static final int GET_UNKNOWN_APP_SOURCES = 1235;

	/**
	 * Only logs the connection type; both branches are empty.
	 */
	private void setContype() {

        Log.d(TAG,"setContype = " + conType);
        if (conType.equals("wifi")) {
        }
        else {
        }
	}
	
	/**
	 * Maps targetType to the CheckDevice code: "CA4G" gives 0 and "CA5G" gives 1. "ONA", and any
	 * unrecognised string, gives 2.
	 */
	private void setTargettype() {

        Log.d(TAG,"setTargettype = " + targetType);
        if (targetType.equals("CA4G")) {
            checkdevice.setTargetType(0);
        }
        else if (targetType.equals("CA5G")){
            checkdevice.setTargetType(1);
        }
		else {
            checkdevice.setTargetType(2);
		}

	}

	/**
	 * Same mapping as setTargettype; the two must stay aligned if a target is added.
	 */
	private void setupTargetType() {
        Log.d(TAG,"setupTargetType = " + targetType);
        if (targetType.equals("CA4G")) {
            checkdevice.setTargetType(0);
        }
        else if (targetType.equals("CA5G")){
            checkdevice.setTargetType(1);
        }
        else {
            checkdevice.setTargetType(2);
        }

	}
	
    /**
     * Removes the folder by running "rm -r" in a separate process. true means the process started,
     * not that it finished. exec splits the command on whitespace, so a path containing spaces
     * reaches rm as several arguments.
     */
    private boolean deleteFiles(File path) {

        if(path.exists()) {
        	String dirpath = path.getAbsolutePath();
        	String cmd = "rm -r "+dirpath;
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(cmd);
			return true;
			} catch (IOException ioe) {
			return false;
			}
        }
        return false;
    }

    private void setAdaptiveLayout() {

        //Get navigation bar height 
        if (isNavigationBar())
        {
            // The navigation bar height is read from the framework dimension by name; an
            // identifier of 0 skips the adjustment.
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int deviceHeight = getResources().getDimensionPixelSize(resourceId);
                rl_main_bg.getLayoutParams().height = 1374 - deviceHeight;
            }
        }

        float scale = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

		// Applies only when the display is exactly 2304 px wide. The three views are set to 520 dp
		// converted to pixels; for example, at density 1.5 that is 780 px.
		if (width == 2304) {
			int nHeight = 520;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_main_bg.getLayoutParams();
			params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nHeight, getResources().getDisplayMetrics());
			rl_main_bg.setLayoutParams(params);

            RelativeLayout.LayoutParams paramsScImg = (RelativeLayout.LayoutParams) iv_main_sc_bg.getLayoutParams();
            paramsScImg.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nHeight, getResources().getDisplayMetrics());
            iv_main_sc_bg.setLayoutParams(paramsScImg);

            RelativeLayout.LayoutParams paramsIhImg = (RelativeLayout.LayoutParams) iv_main_ih_bg.getLayoutParams();
            paramsIhImg.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nHeight, getResources().getDisplayMetrics());
            iv_main_ih_bg.setLayoutParams(paramsIhImg);
        }
    }

	/**
	 * Inflates a fresh layout on every call, so the row fields always point at the newest dialog's
	 * views.
	 */
	public void showLicenselistDialog()
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout1 = inflater.inflate(
				R.layout.licenselist, null);

		tv_licenselist_title = (TextView)layout1.findViewById(R.id.tv_licenselist_title);
        tv_licenselist_010 = (TextView)layout1.findViewById(R.id.tv_licenselist_010);
        tv_licenselist_011 = (TextView)layout1.findViewById(R.id.tv_licenselist_011);
		tv_licenselist_016 = (TextView)layout1.findViewById(R.id.tv_licenselist_016);
        tv_licenselist_180 = (TextView)layout1.findViewById(R.id.tv_licenselist_180);
        tv_licenselist_181 = (TextView)layout1.findViewById(R.id.tv_licenselist_181);
        tv_licenselist_046 = (TextView)layout1.findViewById(R.id.tv_licenselist_046);
		
		tv_licenselist_title.setTypeface(robo_medium);
        tv_licenselist_010.setTypeface(robo_regular);
        tv_licenselist_011.setTypeface(robo_regular);
		tv_licenselist_016.setTypeface(robo_regular);
        tv_licenselist_180.setTypeface(robo_regular);
        tv_licenselist_181.setTypeface(robo_regular);
        tv_licenselist_046.setTypeface(robo_regular);

        // Status index order is 010, 011, 016, 180, 181, 046 for indices 0 to 5. This is the same
        // order as licenselist, so row x shows flag x.
        TextView []tv_licenselist_status = new TextView[6];
		tv_licenselist_status[1] = (TextView)layout1.findViewById(R.id.tv_licenselist_011_status);
		tv_licenselist_status[2] = (TextView)layout1.findViewById(R.id.tv_licenselist_016_status);
		tv_licenselist_status[3] = (TextView)layout1.findViewById(R.id.tv_licenselist_180_status);
		tv_licenselist_status[4] = (TextView)layout1.findViewById(R.id.tv_licenselist_181_status);
		tv_licenselist_status[0] = (TextView)layout1.findViewById(R.id.tv_licenselist_010_status);
        tv_licenselist_status[5] = (TextView)layout1.findViewById(R.id.tv_licenselist_046_status);
		
		// The 5G title is used for every target.
		tv_licenselist_title.setText(R.string.software_options_licenses_5g);

		// CA5G and ONA replace the row labels, and ONA also hides the sixth row. CA4G keeps the
		// layout's labels but hides row 4.
		if (targetType.equals("CA5G")) {
            tv_licenselist_010.setText(R.string.software_options_5g_s013);
            tv_licenselist_011.setText(R.string.software_options_5g_s015);
            tv_licenselist_016.setText(R.string.software_options_5g_s002);
            tv_licenselist_180.setText(R.string.software_options_5g_s021);
            tv_licenselist_181.setText(R.string.software_options_5g_s046);
            tv_licenselist_046.setText(R.string.software_options_5g_s004);
		}
        else if (targetType.equals("ONA")) {
            tv_licenselist_010.setText(R.string.software_options_ona_s013);
            tv_licenselist_011.setText(R.string.software_options_ona_s015);
            tv_licenselist_016.setText(R.string.software_options_ona_s002);
            tv_licenselist_180.setText(R.string.software_options_ona_s021);
            tv_licenselist_181.setText(R.string.software_options_ona_s046);
            tv_licenselist_046.setText(R.string.software_options_ona_s004);
            tv_licenselist_046.setVisibility(View.GONE);
            tv_licenselist_status[5].setVisibility(View.GONE);
        }
        else if (targetType.equals("CA4G")) {
            tv_licenselist_181.setVisibility(View.GONE);
            tv_licenselist_status[4].setVisibility(View.GONE);
        }


        // Status colours are set for CA5G and ONA only. For CA4G the status texts keep whatever
        // the layout defines.
        if (targetType.equals("CA5G")) {
            for (int x = 0; x < 6; x++) {
                tv_licenselist_status[x].setTypeface(robo_medium);
                if (licenselist[x] == true) {
                    tv_licenselist_status[x].setText(R.string.license_installed);
                    tv_licenselist_status[x].setTextColor(Color.parseColor("#2CB34A"));
                } else {
                    tv_licenselist_status[x].setText(R.string.license_notinstalled);
                    tv_licenselist_status[x].setTextColor(Color.parseColor("#38000000"));
                }
            }
        }
        else if (targetType.equals("ONA")) {
            // If bDenaliFlag is set, rows 0-4 show entries 0-4 and row 5 shows entry 10. If
            // bONAFirstFlag is set, rows 0-5 show entries 5-10. That block runs second, so it wins
            // when both flags are true.
            if (bDenaliFlag) {
                for (int x = 0; x < 5; x++) {
                    tv_licenselist_status[x].setTypeface(robo_medium);
                    if (onalicenselist[x] == true) {
                        tv_licenselist_status[x].setText(R.string.license_installed);
                        tv_licenselist_status[x].setTextColor(Color.parseColor("#2CB34A"));
                    } else {
                        tv_licenselist_status[x].setText(R.string.license_notinstalled);
                        tv_licenselist_status[x].setTextColor(Color.parseColor("#38000000"));
                    }
                }
                tv_licenselist_status[5].setTypeface(robo_medium);
                if (onalicenselist[10] == true) {
                    tv_licenselist_status[5].setText(R.string.license_installed);
                    tv_licenselist_status[5].setTextColor(Color.parseColor("#2CB34A"));
                } else {
                    tv_licenselist_status[5].setText(R.string.license_notinstalled);
                    tv_licenselist_status[5].setTextColor(Color.parseColor("#38000000"));
                }
            }
            if (bONAFirstFlag) {
                for (int x = 0; x < 6; x++) {
                    tv_licenselist_status[x].setTypeface(robo_medium);
                    if (onalicenselist[x + 5] == true) {
                        tv_licenselist_status[x].setText(R.string.license_installed);
                        tv_licenselist_status[x].setTextColor(Color.parseColor("#2CB34A"));
                    } else {
                        tv_licenselist_status[x].setText(R.string.license_notinstalled);
                        tv_licenselist_status[x].setTextColor(Color.parseColor("#38000000"));
                    }
                }
            }
        }


		// Uses a transparent window background so the inflated layout draws its own frame;
		// touching outside closes the dialog.
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setView(layout1);
		AlertDialog dialog = buider.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Creates each working folder that is missing. An existing APK folder is instead deleted
	 * together with the folder itself, so downloaded packages never survive a restart of this
	 * screen. sftp_downloadFile recreates the folder before downloading.
	 */
	public void checkEagleFolder()
	{
		try
		{
			File dir_screenshot = new File(EagleeyeUtils.PATH_EAGLE_SCREENCAPTURE);
			File dir_save = new File(EagleeyeUtils.PATH_EAGLE_SAVE);
			File dir_report = new File(EagleeyeUtils.PATH_EAGLE_REPORT);
			File dir_help = new File(EagleeyeUtils.PATH_EAGLE_HELP);
			File dir_apk = new File(EagleeyeUtils.PATH_EAGLE_APK);
            File dir_config = new File(EagleeyeUtils.PATH_EAGLE_CONFIG);
            File dir_cache = new File(EagleeyeUtils.PATH_EAGLE_CACHE);
            File dir_offlinemap = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP);
            File dir_offlinemapcache = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES);

			if(dir_screenshot.exists() == false) {
				dir_screenshot.mkdirs();
			}
			if(dir_save.exists() == false) {
				dir_save.mkdirs();
			}
			if(dir_report.exists() == false) {
				dir_report.mkdirs();
			}
			if(dir_help.exists() == false) {
				dir_help.mkdirs();
			}
            if(dir_config.exists() == false) {
                dir_config.mkdirs();
            }
            if(dir_cache.exists() == false) {
                dir_cache.mkdirs();
            }
            if(dir_apk.exists() == false) {
                dir_apk.mkdirs();
            } else {
                deleteDirectory(dir_apk);
            }
            if (dir_offlinemap.exists() == false) {
                dir_offlinemap.mkdirs();
            }
            if (dir_offlinemapcache.exists() == false) {
                dir_offlinemapcache.mkdirs();
            }

		} catch (Exception e) {
			Log.e(TAG ,e.toString());
		}
	}

    /**
     * Deletes depth first, then returns the result of deleting the path itself. That result is
     * false if any child could not be removed or the path did not exist.
     */
    public boolean deleteDirectory(File path){
        if(path.exists()){
            File[] files=path.listFiles();
            Log.d(TAG, "deleteDirectory > files.length = " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.d(TAG, "deleteDirectory > files = " + files[i].toString());
                if (files[i].isDirectory()){
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return(path.delete());
    }
	
	public void showHelpOnBrowser() {
		Intent intent = new Intent(Intent.ACTION_VIEW);

        String pdfpath;
        // Only a default language of "zh" selects the Chinese PDF; every other locale gets the
        // English file.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            pdfpath = "eagleeye_help/EagleEye_Help_Ch.pdf";
        } else {
            pdfpath = "eagleeye_help/EagleEye_Help.pdf";
        }

        if (Build.VERSION.SDK_INT >= 24) {
            // The authority must match a provider in the manifest, and the file must sit under one
            // of its configured paths, or getUriForFile throws.
            Uri fileURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(TARGET_BASE_PATH + pdfpath));
            intent.setDataAndType(fileURI, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Grants read and write to every app that can view the PDF, because the user's choice
            // of viewer is not known in advance.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                Log.d(TAG, "showHelpOnBrowser packageName > " + packageName);
                grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

        } else {
            // Below API 24 a plain file URI is passed, with no permission grant.
            Uri fileURI = Uri.fromFile(new File(TARGET_BASE_PATH + pdfpath));
            intent.setDataAndType(fileURI, "application/pdf");
        }
        startActivity(intent);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is always consumed so that exitByBackKey can set the result before finishing.
	switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
		    exitByBackKey();
	        return true;  // always eat it!
	        } 
	        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Returns the launching Intent as result data, with RESULT_OK only while isConnected is true.
	 */
	protected void exitByBackKey() {

        Intent intent = getIntent();
        Log.d(TAG, "connection status = " + checkdevice.getConnectionStatus());
        checkdevice.CheckDeviceFinished();
        if (isConnected)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);
        finish();
	}
	
	// Creating dialog box
	private void createDialogBox(){
	    // Only two entries are offered, so whichButton is 0 for the main history and 1 for
	    // playback.
	    final String[] items = { "  HISTORY", "  History for Algorithm" };
	    AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	    ab.setTitle("Choose Algorithm");
	    ab.setIcon(R.drawable.map_pinmarker);
	    // create the alert dialog with the
	    // alert dialog builder instance
	    ab.setItems(items, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int whichButton){
	        	Log.d(TAG,"whichButton = " + whichButton);

	        	switch(whichButton){

	        	case 0: 
	    	            	Intent intent = new Intent(EagleEyeMain_Ready.this,HistoryActivity.class);
							startActivity(intent);
	        		break;
	        	case 1: 
        			Intent intent1 = new Intent(EagleEyeMain_Ready.this,HistoryActivity_playback.class);
					startActivity(intent1);
	        	
	        		break;
	        	case 2: 
	        		Intent inten3 = new Intent(EagleEyeMain_Ready.this,HistoryActivity_Pathloss.class);
					startActivity(inten3);
	        		break;
	        	
				default: break;
	        	}
	            dialog.dismiss();
	        }
	    });

	    // create the alert dialog
	    DialogAB = ab.create();
	    // show it
	    DialogAB.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
   	
    	Log.d(TAG,"onActivityResult requestCode = " + requestCode + " , resultCode = " + resultCode);
    	 switch (requestCode) {
	        case PICKFILE_REQUEST_CODE:
				// Loads a fixed log file from the Eagle folder on external storage and parses it
				// as JSON into tra.
				tra = null;
				spec = null;

				String name_str = "2020-04-29-10_log_1.txt";
				File file = new File(Environment.getExternalStorageDirectory() + "/Eagle/", name_str);

				try {

					// Maps the whole file read-only and decodes it with the platform default
					// charset.
					FileChannel fc = new FileInputStream(file).getChannel();
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					// Translate the just read buffer into a JSON string
					String jsonStr = Charset.defaultCharset().decode(bb).toString();

					// Remove any non-JSON relevant characters
					String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z{}\\[\\]\\-:,.\"\\s]";
					// Strips every character outside the class in match. That class keeps
					// whitespace through \s, so the second replace then removes the kept newlines
					// before parsing.
					String jsonStr2 = jsonStr.replaceAll(match, "");
					String jsonStr3 = jsonStr2.replaceAll("\n", "");
					// Now parse the JSON into a Java object

					Log.d(TAG, jsonStr2);

					tra = traJsonparser.parsing(jsonStr3);

				} catch (IOException ex) {
					ex.printStackTrace();
				}

				// When parsing failed or the read threw, the method returns before the result-code
				// switch, so isConnected is left untouched.
				if (tra == null) {
					Log.e(TAG, "~~! Parsing ERROR");
					return;
				}
				Log.d(TAG, "tra parsing = " + tra.toString());
				break;
	        default:
	        break;                  
    	}
    	// Result codes are handled for every request, including Settings and MapsActivity returns.
    	switch (resultCode) {
        case RESULT_OK:    //if connectbtn connection is ok
            ipaddr = data.getStringExtra("ipaddr");
            isConnected = true;
            // A RESULT_OK whose card still shows the default firmware "3.000.000" counts as not
            // connected.
            if (tv_con_fw_text.getText().equals("3.000.000")) {
                isConnected = false;
            }

            break;
        case RESULT_CANCELED:    //if connectbtn connection is not ok
            isConnected = false;
            break;
        default:
            isConnected = false;
            break;
    	}
    }
	
	/**
	 * Builds a chooser for the given MIME type. A device-specific file picker leads when one
	 * resolves, and the generic GET_CONTENT picker is added as an extra initial choice.
	 */
	public void openFile(String mimeType) { 
	
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
	    intent.setType(mimeType); 
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    
	    Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
	    sIntent.putExtra("CONTENT_TYPE", mimeType);
	    sIntent.addCategory(Intent.CATEGORY_DEFAULT);

	    Intent chooserIntent;
	    if (getPackageManager().resolveActivity(sIntent, 0) != null){
	    	chooserIntent = Intent.createChooser(sIntent, "Open file");
	    	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent});
	    }
	    else {
	    	chooserIntent = Intent.createChooser(intent, "Open file");
	    }
	    
	    try {                 
	        startActivityForResult(chooserIntent, CHOOSE_FILE_REQUESTCODE);
	    } catch (ActivityNotFoundException ex) {
	    }  
	}
	
	/**
	 * For content URIs, uses the provider's display name. Otherwise, or when that is missing, uses
	 * the last path segment; for example "/data/logs/run.txt" gives "run.txt".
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
	 * Only the GPS provider counts; network-based location being on does not pass this check.
	 */
	public boolean checkGPSenabled()
	{
        boolean isEnabled = false;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        isEnabled = lm.isProviderEnabled( LocationManager.GPS_PROVIDER );
		return isEnabled;
	}

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "**# onPause");

        try {
            Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            // Unregistering a receiver that was never registered throws; that exception is caught
            // and logged.
            unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

		// Persists the values that onCreate and onResume restore.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = SP.edit();
		editor.putString("ConType", conType);
		editor.putString("TargetType", targetType);
		editor.putString("FWVer", mCA5GVer);
		editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "**# onResume");
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Address, dev mode, connection and target types are re-read on every resume, because
        // other screens may have changed the preferences.
        ipaddr = SP.getString("IPAddress", "0");
	    isDevMode = SP.getBoolean("dev_mode", false);

	    conType = SP.getString("ConType", "wifi");
        targetType = SP.getString("TargetType", "CA4G");

        boolean isChecked = SP.getBoolean("update_avail", false);

        // The saved update_avail flag decides which of the two update buttons is visible.
        if (isChecked) {
            btn_checkupdate.setVisibility(View.GONE);
            btn_availableupdate.setVisibility(View.VISIBLE);
        }
        else {
            btn_checkupdate.setVisibility(View.VISIBLE);
            btn_availableupdate.setVisibility(View.GONE);
        }

		mOperationMode = SP.getString("OperationMode", "0");
		Log.d(TAG, "operation mode = " + mOperationMode);

		mIHMode = SP.getString("ih_mode", "0");
		Log.d(TAG, "ih mode = " + mIHMode);
		
		isSCActivate = SP.getBoolean("isSCActivate", false);
		Log.d(TAG, "operation mode (SC enable) = " + isSCActivate);
		
        isIHActivate = SP.getBoolean("isIHActivate", false);
        Log.d(TAG, "operation mode (IH enable) = " + isIHActivate);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try {
            registerReceiver(mUsbReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        Log.d(TAG, "**#[USB Receiver] registerReceiver.");

		// Re-parses the launching Intent's device name and license on every resume, refreshing the
		// card and all license fields.
		initConnectionInfo();
		Log.d(TAG, "ready onResume isConnected status = " + isConnected);

		// Refreshes the cached instrument mode. Over Wi-Fi, an empty string reconnects the device;
		// over USB, the mode is queried through the TMC path.
		if (targetType.equals("CA5G") || targetType.equals("ONA")) {
            if (conType.equals("wifi")) {
				m_strDeviceCurrentMode = checkdevice.getCurrentInstrumentModeString();
                Log.d(TAG, "instrument current mode onResume (wifi) = " + m_strDeviceCurrentMode);
                if (m_strDeviceCurrentMode.equals("")) {
                    checkdevice.ConnectDevice5G(ipaddr);
                }
            }
            else {
				m_strDeviceCurrentMode = checkdevice.checkCurrentModeStringTMC();
				Log.d(TAG, "instrument current mode onResume (tmc) = " + m_strDeviceCurrentMode);
            }

		}
		
		// Re-applies the target code and loads the fade animations only while no connection is
		// recorded.
		if (!isConnected)
		{
			setContype();
			setTargettype();

			fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		}
    }

    @Override
    public void onConnected(DeviceInfo host) {

	}

    /**
     * Reads the connection details from the Intent that started this activity, not from any later
     * one.
     */
    private void initConnectionInfo() {
		Intent intent = getIntent();
		String devicename = "";
		if (!TextUtils.isEmpty(intent.getStringExtra("devicename")))
		{
			devicename = intent.getExtras().getString("devicename");
			Log.d(TAG,"devicename = " + devicename);
		}
        strConnectedDevice = devicename;

		//Get License
        String mGSSLicense = "";
        String strTAGSLicense = "";
        String mDevicelicense = "";

        Log.d(TAG, "licenselist = " + mDevicelicense + " / " + intent.getStringExtra("Devicelicense"));
		if (!TextUtils.isEmpty(intent.getStringExtra("GSSlicense")))
        {
            mGSSLicense = intent.getExtras().getString("GSSlicense");
        }

		if (!TextUtils.isEmpty(intent.getStringExtra("TAGSlicense")))
        {
            strTAGSLicense = intent.getExtras().getString("TAGSlicense");
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("Devicelicense"))) {
            // Normalises a bracketed list: "[enabled, disabled, enabled]" becomes
            // "enabled,disabled,enabled", ready for comma splitting.
            mDevicelicense = intent.getExtras().getString("Devicelicense").replace("[","").replace("]","").replace(" ","");
        }


        //Get Connection Type
        if(!TextUtils.isEmpty(intent.getStringExtra("ConType"))) {
            conType = intent.getExtras().getString("ConType", "wifi");
        }
        //Get Target Type
        if (!TextUtils.isEmpty(intent.getStringExtra("TargetType"))) {
            targetType = intent.getExtras().getString("TargetType", "CA4G");
        }
        Log.d(TAG, "ConType, TargetType = " + conType + " / " + targetType);

        Log.d(TAG, "info- ipaddr = " + ipaddr + " / dev = " + devicename + " / contype = " + conType + " / targettype = " + targetType + " / " + mCA5GVer);
        Log.d(TAG, "info- license = " + mDevicelicense + " / " + mGSSLicense + " / " + strTAGSLicense);
        boolean retM = true;
        // Set before validation; every early return below leaves the flag true and the license
        // state from the previous parse.
        isConnected = true;

        if(targetType.equals("CA4G")) {
            try {
                // CA4G needs a name starting with "JD". An empty name returns at once, and a
                // one-character name makes substring throw, which is caught and also returns.
                if ( devicename.equals("") || devicename.equals(null) ) {
                    return;
                }
                retM = devicename.substring(0,2).equals("JD");
                if (retM == false) {
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG,e.toString());
                return;
            }
		}
		else if (targetType.equals("CA5G")) {
		    // CA5G is checked only over Wi-Fi, and an empty name skips the check and continues. A
		    // name not starting with "CA" returns, and the special name "BREAK" also shows the
		    // close-application toast.
		    if (conType.equals("wifi")) {
                try {
                    if (devicename.equals(null)) {
                        Toast.makeText(mContext, R.string.idn_wrong_info, Toast.LENGTH_LONG).show();

                        return;
                    } else if (devicename.length() != 0) {
                        retM = devicename.substring(0, 2).equals("CA");
                        if (retM == false) {
                            if (devicename.equals("BREAK")) {
                                isConnectBtnPressed = false;
                                Toast.makeText(mContext, R.string.close_application, Toast.LENGTH_LONG).show();
                            }

                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Connection error! = " + e.toString());
                    return;
                }
            }
        }
        else {
            // ONA over Wi-Fi needs a name starting with "ON". "BREAK" additionally dismisses the
            // connect progress dialog.
            if (conType.equals("wifi")) {
                try {
                    if (devicename.equals(null)) {
                        Toast.makeText(mContext, R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
                        checkdevice.CheckDeviceFinished();
                        return;
                    } else if (devicename.length() != 0) {
                        retM = devicename.substring(0, 2).equals("ON");
                        if (retM == false) {
                            if (devicename.equals("BREAK")) {
                                DeviceConnectProgressDialog.dismiss();
                                isConnectBtnPressed = false;
                                Toast.makeText(mContext, R.string.close_application, Toast.LENGTH_LONG).show();
                            } else {
                                Log.d(TAG, "Connection Failed. wrong device info.");
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return;
                }
            }
        }

        // Reached only after the name checks pass. It fills the device card and picks the license
        // parser matching the target.
        if(targetType.equals("CA4G")) {
            iv_con_device.setImageResource(R.drawable.img_jd785a);
            tv_con_name.setText(getTargetTypeString(targetType));
            tv_con_name.setTypeface(null, Typeface.BOLD);
            tv_con_fw_text.setText(mCA5GVer);

            if (checkLicense(mDevicelicense)) {
                isLicenseEnabled = true;
            }
            else {
                isLicenseEnabled = false;
            }
        }        
        else if(targetType.equals("CA5G")) {
            iv_con_device.setImageResource(R.drawable.img_ca5000);
            tv_con_name.setText(getTargetTypeString(targetType));
            tv_con_name.setTypeface(null, Typeface.BOLD);
            tv_con_fw_text.setTextSize(10);
            tv_con_fw_text.setText(mCA5GVer);
            Log.d(TAG, "licenselist mDevicelicense = " + mDevicelicense);
            if (checkLicense5G(mDevicelicense)) {
                isLicenseEnabled = true;
            }
            else {
                isLicenseEnabled = false;
            }
        }
        else { //ONA
            iv_con_device.setImageResource(R.drawable.img_ona800);
            tv_con_name.setText(getTargetTypeString(targetType));
            tv_con_name.setTypeface(null, Typeface.BOLD);
            tv_con_fw_text.setTextSize(10);
            tv_con_fw_text.setText(mCA5GVer);

            if (checkLicenseONA_Rev(mDevicelicense)) {
                isLicenseEnabled = true;
            }
            else {
                isLicenseEnabled = false;
            }
        }

        Log.d(TAG,"info- initConnectionInfo done!");
    }

	/**
	 * Maps the three target codes to display names; any other code gets the same name as CA5G.
	 */
	public String getTargetTypeString(String strValue) {

        String str;
        if (strValue.equals("CA4G")) {
            str = "CellAdvisor";
        }
        else if (strValue.equals("CA5G")) {
            str = "CellAdvisor 5G";
        }
        else if (strValue.equals("ONA")) {
            str = "OneAdvisor 800";
        }
        else {
            str = "CellAdvisor 5G";
        }

		return str;
	}

	/**
	 * Reads the value at each odd index of a comma list, so "opt0,enable,opt1,disable,..." sets
	 * flag 0 true and flag 1 false. A list shorter than ten items throws and yields false. The
	 * result is flag 1, and only the exact word "enable" counts.
	 */
	private boolean checkLicense(String strValue)
	{
		String []licensename = strValue.split("[,]");
		int cnt = 0;
		try {
			for (int x=1; x< 10 ; x+=2) {
				if (licensename[x].equals("enable")) licenselist[cnt] = true;
				else licenselist[cnt] = false;
				Log.d(TAG,"licenselist[" + cnt + "] = " + licenselist[cnt]);
				cnt++;
			}
		} catch(Exception e) {
		    Log.d(TAG, e.toString());
		    return false;
		}
		return licenselist[1];
	}

	/**
	 * Reads the first six comma entries, where only the exact word "enabled" counts. Flag 0 is the
	 * result, and flags 1, 3 and 4 become the GSS, TAGS and RAN TAGS strings.
	 */
	private boolean checkLicense5G(String strValue)
	{
        Log.d(TAG, "licenselist checkLicense5G = " + strValue);
        String []swLicenses = strValue.split("[,]");

        int nTotalCnt = 0;
        if (swLicenses.length != 6) {
            Log.d(TAG, "license size = " + swLicenses.length);
            if (swLicenses.length > 6)
                nTotalCnt = 6;
            else
                nTotalCnt = 6;
        }
        else {
            nTotalCnt = 6;
        }

        int cnt = 0;
		try {
			for (int x=0; x< nTotalCnt ; x++) {
				if (swLicenses[x].equals("enabled")) licenselist[cnt] = true;
				else licenselist[cnt] = false;
                Log.d(TAG,"licenselist[" + cnt + "] = " + licenselist[cnt]);
				cnt++;
			}

            /* check license (enable) */
            gssLicense = String.valueOf(licenselist[1]);
            mTAGSLicense = String.valueOf(licenselist[3]);
            mRANTagsLicense = String.valueOf(licenselist[4]);
        } catch(Exception e) {
            // With fewer than six entries, the flags read so far are kept. For example,
            // "enabled,enabled,disabled" sets flags 0-2 and returns true, but leaves the three
            // license strings from any earlier parse.
            if (licenselist[0])
                return licenselist[0];
            else {
                Log.d(TAG, e.toString());
                return false;
            }
		}

		return licenselist[0];
	}

	/**
	 * Same six-entry parse and outputs as checkLicense5G, with extra logging of the count.
	 */
	private boolean checkLicenseONA(String strValue)
	{
		String []swLicenses = strValue.split("[,]");

        int nTotalCnt = 0;
        if (swLicenses.length != 6) {
            Log.d(TAG, "license size = " + swLicenses.length);
            if (swLicenses.length > 6)
                nTotalCnt = 6;
            else
                nTotalCnt = 6;
        }
        else {
            nTotalCnt = 6;
        }

        Log.d(TAG, "licenselist total count = " + nTotalCnt);
        int cnt = 0;
		try {
			for (int x=0; x< nTotalCnt ; x++) {
				if (swLicenses[x].equals("enabled")) licenselist[cnt] = true;
				else licenselist[cnt] = false;
                Log.d(TAG,"licenselist[" + cnt + "] = " + licenselist[cnt]);
				cnt++;
			}

            /* check license (enable) */
            gssLicense = String.valueOf(licenselist[1]);
            mTAGSLicense = String.valueOf(licenselist[3]);
            mRANTagsLicense = String.valueOf(licenselist[4]);
        } catch(Exception e) {
            if (licenselist[0]) {
                return licenselist[0];
            }
            else {
                Log.d(TAG, "licenselist exc " + nTotalCnt);
                Log.d(TAG, e.toString());
                return false;
            }
		}

		return licenselist[0];
	}

    /**
     * Both start true and are only ever cleared, in checkLicenseONA_Rev. Once one half of a
     * license string has had an enabled entry, that flag stays false for this activity instance.
     */
    private boolean bONAFirstFlag = true;
    private boolean bDenaliFlag = true;
    /**
     * Parses ten comma entries into onalicenselist, then decides which half of the list describes
     * the instrument.
     */
    private boolean checkLicenseONA_Rev(String strValue)
    {

        String []swLicenses = strValue.split("[,]");

        int nTotalCnt = 0;
        boolean m_bRetLicenseFlag = false;
        if (swLicenses.length != 10) {
            Log.d(TAG, "license size = " + swLicenses.length);
            if (swLicenses.length > 10)
                nTotalCnt = 10;
            else
                nTotalCnt = 10;
        }
        else {
            nTotalCnt = 10;
        }

        Log.d(TAG, "ona license list total count = " + nTotalCnt);
        int cnt = 0;
        try {
            for (int x=0; x< nTotalCnt ; x++) {
                onalicenselist[cnt] = swLicenses[x].equals("enabled");
                Log.d(TAG,"ona license licenselist[" + cnt + "] = " + onalicenselist[cnt]);
                cnt++;
            }

            /* check origin ona - check first 5 entries */
            for (int x=0; x< 5 ; x++) {
                if (onalicenselist[x])
                    bONAFirstFlag = false;
            }

            /* check denali - check last 5 entries */
            for (int x=5; x< 10 ; x++) {
                if (onalicenselist[x])
                    bDenaliFlag = false;
            }
            Log.d(TAG, "ona license org = " + bONAFirstFlag + " / denali = " + bDenaliFlag);

            // If the first half is all disabled, entries 5, 6, 8 and 9 give the result, GSS, TAGS
            // and RAN TAGS. If the second half is all disabled, entries 0, 1, 3 and 4 do, and that
            // block runs last. Example: "enabled,enabled,disabled,enabled" followed by six
            // "disabled" entries gives result true, GSS "true", TAGS "true", RAN "false".
            if (bONAFirstFlag) {
                m_bRetLicenseFlag = onalicenselist[5];
                gssLicense = String.valueOf(onalicenselist[6]);
                mTAGSLicense = String.valueOf(onalicenselist[8]);
                mRANTagsLicense = String.valueOf(onalicenselist[9]);
                Log.d(TAG, "ona license denali = " + m_bRetLicenseFlag + " / 0 = " + onalicenselist[5]);
            }
            if (bDenaliFlag) {
                m_bRetLicenseFlag = onalicenselist[0];
                gssLicense = String.valueOf(onalicenselist[1]);
                mTAGSLicense = String.valueOf(onalicenselist[3]);
                mRANTagsLicense = String.valueOf(onalicenselist[4]);
                Log.d(TAG, "ona license org = " + m_bRetLicenseFlag + " / 0 = " + onalicenselist[0]);
            }

            Log.d(TAG, "ona license tags = " + mTAGSLicense + " / ran = " + mRANTagsLicense);
        } catch(Exception e) {
            // Fewer than ten entries keep the values parsed so far, and the method returns entry 0
            // when it is set.
            if (onalicenselist[0]) {
                return onalicenselist[0];
            }
            else {
                Log.d(TAG, "licenselist exc " + nTotalCnt);
                Log.d(TAG, e.toString());
                return false;
            }
        }

        return m_bRetLicenseFlag;
    }

    /**
     * The server name is split on dots, and parts 1-3 are compared with parts 0-2 of "1.6.4", so
     * part 0 of the server name is skipped. Example: "app.1.7.0.apk" gives 1 equal, then 7 greater
     * than 6, so true. "app.1.6.4.apk" is equal throughout and gives false with
     * isLatestVersionSftp set.
     */
    private boolean checkNewVersionFunc(String serverFilename) {
        try {
            String[] Server_ver = serverFilename.split("[.]");
            for (int x = 0; x < Server_ver.length; x++) {
                Log.d(TAG, "Server_ver[" + x + "] = " + Server_ver[x]);
            }
            String versionName = "1.6.4";
            String[] Tablet_ver = versionName.split("[.]");
            for (int x = 0; x < Tablet_ver.length; x++)
                Log.d(TAG, "Tablet_ver[" + x + "] = " + Tablet_ver[x]);

            if (Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0]))
                return true;
            else if (Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])) {
				isLatestVersionSftp = true;
                return false;
            }

            if (Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1]))
                return true;
            else if (Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])) {
				isLatestVersionSftp = true;
                return false;
            }

            if (Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2]))
                return true;
            else if (Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])){
				isLatestVersionSftp = true;
				return false;
            }

			// A name with more than five parts carries an extra number. "app.1.6.4.2.apk" compares
			// 2 with the app's fourth part, which is absent and so counts as 0, and returns true.
			if (Server_ver.length > 5) {

				Log.d(TAG, "For QA Release");
				Log.d(TAG, "Server version = " + serverFilename);
				Log.d(TAG, "Tablet version = " + versionName);
				int betaver = 0;
				if (Tablet_ver.length > 3)
					betaver = Integer.parseInt(Tablet_ver[3]);
				Log.d(TAG, "Tablet betaver = " + betaver);

				if (Integer.parseInt(Server_ver[4]) > betaver)
					return true;
			}

        } catch (Exception e) {
            // A null name, a missing part or a non-numeric part lands here and returns false
            // without touching isLatestVersionSftp.
            e.getStackTrace();
            return false;
        }
		isLatestVersionSftp = true;
        return false;
    }

    private void remote_handleMessage(Message inputMessage) {
        switch (inputMessage.what) { 
        case 0: 
                Log.d(TAG, "handler session connected = " + mSessionController.getSessionConnected());
                // Lists the upgrade folder once the SFTP session is connected. The 2-second sleep
                // blocks the UI thread before the check dialog closes.
                if (mSessionController.getSessionConnected()) {
                        // remote browse
                        showRemoteFiles("/upgrade/Eagleeye/");
                        try {
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                        updateCheckDialog.dismiss();
                } else {
                    Log.d(TAG, "session not connected 2");
                }        
                break;
        default:
                break;
        }
    }

    private void download_handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 0:
                Log.d(TAG, "handler session download completed");
                // Installs mTargetFile only when the session controller reports the download
                // complete.
                if (mSessionController.getFileDownloadComplete()) {
                    Log.d(TAG, "sftp downloaded file = " + mTargetFile);
                    installAPK(mTargetFile);
                } else {
                    Log.d(TAG, "session not connected 2");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs a full report of the exception and its cause, then defers to the handler that was
     * installed before this one.
     */
    public class TopExceptionHandler implements Thread.UncaughtExceptionHandler 
    {
      private Activity app = null;
      private Thread.UncaughtExceptionHandler defaultUEH;
      

      public TopExceptionHandler(Activity app) 
      {
          // Captures the previous default handler at construction. Each onCreate therefore wraps
          // the handler installed by the previous instance.
          this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
          this.app = app;
      }

      @Override
      public void uncaughtException(Thread t, Throwable e) 
      {

          StackTraceElement[] arr = e.getStackTrace();
          String report = e.toString()+"\n\n";
          report += "--------- Stack trace ---------\n\n";
          for (int i=0; i<arr.length; i++) {
            report += "    "+arr[i].toString()+"\n";}
          report += "-------------------------------\n\n";

          // If the exception was thrown in a background thread inside
          // AsyncTask, then the actual exception can be found with getCause
          report += "---------   Cause   --------- \n\n";
          Throwable cause = e.getCause();
          if(cause != null) {
            report += cause.toString() + "\n\n";
            arr = cause.getStackTrace();
            for (int i=0; i<arr.length; i++) {
              report += "    "+arr[i].toString()+"\n";}
          }
          report += "-------------------------------\n\n";

          Log.e(TAG, report);
          if (defaultUEH != null) {
              defaultUEH.uncaughtException(t, e);
              return;
          }

          // Without a previous handler, the process is killed and exits with status 10.
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(10);
      
      }
    }
    
    /**
     * Despite its name, it checks only the Wi-Fi network: it returns true only when Wi-Fi network
     * info reports connected.
     */
    public boolean checkMobileInternetConn() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                if (info.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
    
	public void showWifiConnectionDialog() {
		
		AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("Wi-Fi OFF...")
				.setMessage("Do you want to go to Wi-Fi settings?")
				.setIcon(R.mipmap.ic_launcher)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						startActivity(new Intent(
								Settings.ACTION_WIFI_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}
	
	/**
	 * AssetManager lists no children for a file, so an empty list means path is copied as a file.
	 * Otherwise the folder is created and each child is recursed into. For example,
	 * "eagleeye_help" yields "eagleeye_help/x.pdf" under TARGET_BASE_PATH.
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
				// mkdirs also returns false when the folder already exists, so the message is
				// informational and copying continues.
				if (!dir.mkdirs())
					Log.i(TAG, "could not create dir "+fullPath);
				for (int i = 0; i < assets.length; ++i) {
					String p;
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
	 * Copies one asset in 1 KB chunks to the same relative path under TARGET_BASE_PATH; the parent
	 * folder must already exist.
	 */
	private void copyFile(String TARGET_BASE_PATH, String filename) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		try {
			Log.i("tag", "copyFile() "+filename);
			in = assetManager.open(filename);
			newFileName =  TARGET_BASE_PATH + filename;

			out = new FileOutputStream(newFileName);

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
	 * Copies the help assets off the UI thread behind a non-cancelable dialog, then opens the PDF.
	 */
	private class DownloadFileAsync extends AsyncTask<String, String, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(EagleEyeMain_Ready.this);
			mProgressDialog.setTitle(R.string.help_copy_title);
			mProgressDialog.setMessage("Initializing the online help...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
	    		  Log.d(TAG,"copyFileOrDir > TARGET_BASE_PATH =  " + TARGET_BASE_PATH);
	    		  Log.d(TAG,"copyFileOrDir > assets_path =  " + assets_path);
	    		  
	    		  copyFileOrDir(TARGET_BASE_PATH, assets_path);

	    	  
			} catch (Exception e) {
				e.getStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			// The PDF is opened even if copying failed, because doInBackground swallows every
			// exception.
			mProgressDialog.dismiss();
		    	showHelpOnBrowser();
		}
	}

    /** SFTP **/

    Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Fires 10 seconds after checkStartUpdate unless the listing finished first. Setting
            // m_updateChecked also stops the polling thread.
            if (msg.what == TIME_OUT && !m_updateChecked) {
                m_updateChecked = true;
                if (updateCheckDialog != null && updateCheckDialog.isShowing()) {
                    updateCheckDialog.dismiss();
                }
                mSound.PlaySound(0, 2);
                Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Starts the SFTP update check. sftp_connect runs on a new thread, and handler then starts a
     * poller that waits for the session before remoteHandler lists the remote files on the UI
     * thread.
     */
    private void checkStartUpdate() {
        updateCheckDialog = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        updateCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        updateCheckDialog.setCancelable(false);
        updateCheckDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));
        updateCheckDialog.show();
        // The timeout message is queued before the flag is cleared. Both steps run on the UI
        // thread, so the timeout cannot be handled in between.
        mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10000);	// Connection Time out
        m_updateChecked = false;
        new Thread(new Runnable() {
            public void run() {
				sftp_connect();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Constructed during activity construction on the UI thread, so it is bound to the main
     * looper.
     */
    Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					// Polls every 3 seconds until the timeout or the listing sets m_updateChecked,
					// or until the session reports connected.
					while(true)
					{
						try
						{
							Thread.sleep(3000);
							if (m_updateChecked) break;
							if (mSessionController.getSessionConnected()) {
							    Log.d(TAG, "session connected 1");
								remoteHandler.sendEmptyMessage(0);
								break;
							}
							else {
								Log.d(TAG, "sesson not connected 1");
							}

						}
						catch(InterruptedException e){}
					}

				}
			}).start();
		}
	};

    /**
     * Reuses the singleton session controller, re-applying the user info and the download handler
     * on each connect. Port 22 is fixed.
     */
    private void sftp_connect() {
        SFTPUtill sftp = new SFTPUtill("/upgrade/Eagleeye/");
        mSUI = new SessionUserInfo(sftp.user, sftp.host, sftp.password, 22);  // server connection info
        if (mSessionController == null) {
            mSessionController = SessionController.getSessionController();
            Log.d(TAG, "sftp session " + sftp.user + " / " + sftp.host + " / ");
            mSessionController.setUserInfo(mSUI);
            mSessionController.setHanlder(downHandler);
            mSessionController.connect();
            mRootFile = Environment.getExternalStorageDirectory();
        }
        else {
            mSessionController.setUserInfo(mSUI);
            mSessionController.setHanlder(downHandler);
            mSessionController.connect();
        }
        // Resets the session's working path before the absolute folder path is listed.
        mSessionController.setPath("");
    }

    private void showRemoteFiles(String path) {
		final ProgressDialog progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
        // A one-element array, so the anonymous callback can store the comparison result.
        Boolean[] bRet = {false};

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
				public void onTaskFinished(Vector<ChannelSftp.LsEntry> lsEntries) {
					files = lsEntries;
                    Log.d(TAG, "sftp remote files = " + (files == null ? 0 : files.size()));
					progressDialog.dismiss();

                    if (files != null && !files.isEmpty()) {
                        Log.d(TAG, "session sftp file list = " + files.get(0));
                        if (files.size() > 1) Log.d(TAG, "session sftp file list = " + files.get(1));
                        // Only the first listed entry is considered; it becomes the name checked
                        // and later downloaded.
                        String tmpFile = files.get(0).getFilename();
						mTargetFile = tmpFile;
                        files.get(0).getAttrs().getSize();
                        Log.d(TAG, "session sftp file name  = " + tmpFile);
                    }
                    Log.d(TAG, "session sftp check file = " + mTargetFile);
                    // An empty listing leaves mTargetFile unchanged; if it is still null, the
                    // comparison fails and the check-failed toast appears.
                    bRet[0] = checkNewVersionFunc(mTargetFile);
                    Log.d(TAG, "session sftp check new version ready!! = " + String.valueOf(bRet[0]));
					m_updateChecked = true;
                    if (bRet[0]) {
						checkInstallFile(bRet[0]);
                    }
					else {
						btn_checkupdate.setVisibility(View.VISIBLE);
						btn_availableupdate.setVisibility(View.GONE);
						if (isLatestVersionSftp) {
							Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
						}
						else {
							Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
						}
					}
				}
				}, path);
			} catch (JSchException j) {
			Log.e(TAG, "ShowRemoteFiles exception "+j.getMessage());
			progressDialog.dismiss();
		} catch (SftpException s) {
			Log.e(TAG, "ShowRemoteFiles exception "+s.getMessage());
			progressDialog.dismiss();
		}
	}

	/**
	 * Persists the check result and its date, then either restores the check button with a toast,
	 * or shows the update button and a download prompt.
	 */
	private void checkInstallFile(boolean result) {
		{
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = SP.edit();

			editor.putBoolean("update_avail", result);
			editor.commit();

			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// The last-check text is the resource prefix followed by the date formatted as
			// yyyy/MM/dd.
			String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());
			editor.putString("lastupdate", strDate);
			editor.commit();

			if (!result) {
                btn_checkupdate.setVisibility(View.VISIBLE);
                btn_availableupdate.setVisibility(View.GONE);
				if (isLatestVersionSftp) {
					Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
				}
			}
			else {
                btn_checkupdate.setVisibility(View.GONE);
                btn_availableupdate.setVisibility(View.VISIBLE);
				AlertDialog alertbox = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(R.string.about_update_newversionAvail)
						.setPositiveButton(R.string.about_update_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
                                        Log.d(TAG, "session - start to sftp download");

                                        sftp_downloadFile();	// sftp
									}
								})
						.setNegativeButton(R.string.about_update_later,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {

									}
								}).show();
			}
		}

	}

    /**
     * Downloads the first listed package into the APK folder, with a horizontal progress dialog
     * handed to the session controller.
     */
    void sftp_downloadFile() {
        String name = "";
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
                    String rname = "/upgrade/Eagleeye/upgrade_test/" + name;
                    Log.d(TAG, "session remote file rname = " + rname);
                    File localDir = new File(EagleeyeUtils.PATH_EAGLE_APK);
                    // The folder may be missing because checkEagleFolder deletes it at start;
                    // mkdir creates only this last level.
                    if (!localDir.exists()) {
                        Log.e(TAG, "error = " + localDir.getPath());
                        localDir.mkdir();
                    }

                    fout = EagleeyeUtils.PATH_EAGLE_APK + name;
                    Log.d(TAG, "session local file name = " + fout);
                }

                // If no listing exists, both names stay empty strings when passed to downloadFile.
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
     * Reads the first listed name into mTargetFile, then records update_avail false and the check
     * date. The result is fixed to false, so the "no update" branch always runs.
     */
    class CheckNewVersionSFTP extends AsyncTask<Void, Integer, Boolean> {
        final EagleEyeMain_Ready eagleEyeMain = EagleEyeMain_Ready.this;
        SftpProgressDialog sftpprogressDialog = new SftpProgressDialog(EagleEyeMain_Ready.this, 0);
        AlertDialog alertbox;
        String targetFile;
        int TIME_OUT = 10;
        boolean isChecked = false;
        boolean isLatestVersion = false;
        Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TIME_OUT && !isChecked) {
                    mSound.PlaySound(0, 2);
                    Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
                }
            }
        };

        @Override
        protected void onPreExecute() {
            // Its own 12-second timeout only plays the error sound and shows a toast when
            // isChecked is still false.
            mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 12000);	// Connection Time out
            isChecked = false;
            Log.d(TAG, "CheckNewVersion onPreExecute~");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (files != null) {
                    Log.d(TAG, "session sftp file list = " + files.get(0));
                    String tmpFile = files.get(0).getFilename();
                    Log.d(TAG, "session sftp file name  = " + tmpFile);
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

                // update_available_icon
                if (!result) {
                    iv_main_update.setImageResource(R.drawable.icon_timeclock_48x48_normal);
                    tv_update.setText(R.string.main_check_update);

                    if (isLatestVersion)
                        Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
                } else {
                    iv_main_update.setImageResource(R.drawable.btn_main_updateavailable);
                    tv_update.setText(R.string.main_update_available);

                    alertbox = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(R.string.about_update_newversionAvail)
                            .setPositiveButton(R.string.about_update_ok,
                                    new CheckNewVersionSftpDownloadListener(this))
                        .setNegativeButton(R.string.about_update_later,
                                new CheckNewVersionSftpNoOpListener(this)).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            Log.d(TAG, "CheckNewVersion onPostExecute~");

            super.onPostExecute(result);
        }
	}

    /**
     * FTP variant of the update check: it lists the upgrade folder, takes the third entry,
     * compares versions and offers DownloadApplication.
     */
    private class CheckNewVersion extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog asyncDialog = new ProgressDialog(EagleEyeMain_Ready.this.mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        FTPUtill ftp;
        FTPFile targetFile;
        AlertDialog alertbox;
        int TIME_OUT = 10;
        boolean isChecked = false;

		boolean isLatestVersion = false;

        Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
            @Override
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
            mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10000);	// Connection Time out
            isChecked = false;
            Log.d(TAG, "CheckNewVersion onPreExecute~");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Log.d(TAG, "CheckNewVersion doInBackground~");
                FTPUtill ftp = this.ftp;
                if (ftp != null) {
                    // Closes any connection left from an earlier run before opening a new one.
                    ftp.disconnect();
                    this.ftp = null;
                }
                this.ftp = new FTPUtill("/upgrade/Eagleeye/");
                this.ftp.connect();
                this.ftp.login();
                this.ftp.cd();
                FTPFile[] files = this.ftp.list();

                if (files != null) {
                    // The third entry is used. A shorter list throws here, and a null list leaves
                    // targetFile null so getName throws. Both cases end in false.
                    targetFile = files[2];
                }
                this.ftp.logout();
                this.ftp.disconnect();

                if (checkNewVersion(targetFile.getName())) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Same comparison as checkNewVersionFunc, with the result flag written to isLatestVersion
         * instead.
         */
        private boolean checkNewVersion(String serverFilename) {

            try {
                String[] Server_ver = serverFilename.split("[.]");
                for (int x = 0; x < Server_ver.length; x++) {
                    Log.d(TAG, "Server_ver[" + x + "] = " + Server_ver[x]);
                }

                String versionName = "1.6.4";

                String[] Tablet_ver = versionName.split("[.]");
                for (int x = 0; x < Tablet_ver.length; x++)
                    Log.d(TAG, "Tablet_ver[" + x + "] = " + Tablet_ver[x]);

                if (Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0]))
                    return true;
                else if (Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])) {
                    isLatestVersion = true;
                    return false;
                } else

                if (Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1]))
                    return true;
                else if (Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])) {
                    isLatestVersion = true;
                    return false;
                } else

                if (Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2]))
                    return true;
                else if (Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])){
                    isLatestVersion = true;
                    return false;}
                else

                if (Server_ver.length > 5) {

                    Log.d(TAG, "For QA Release");
                    Log.d(TAG, "Server version = " + serverFilename);
                    Log.d(TAG, "Tablet version = " + versionName);
                    int betaver = 0;
                    if (Tablet_ver.length > 3)
                        betaver = Integer.parseInt(Tablet_ver[3]);
                    Log.d(TAG, "Tablet betaver = " + betaver);

                    if (Integer.parseInt(Server_ver[4]) > betaver)
                        return true;

                }


            } catch (Exception e) {
                e.getStackTrace();
                return false;
            }
            isLatestVersion = true;
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            Log.d(TAG, "CheckNewVersion onPostExecute~");
            // Runs on the UI thread. It persists the result and date, then switches the update
            // buttons to match.
            asyncDialog.dismiss();
            isChecked = true;
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = SP.edit();
            editor.putBoolean("update_avail", result);
            editor.commit();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());
			editor.putString("lastupdate", strDate);
			editor.commit();

			if(!result) {
                btn_checkupdate.setVisibility(View.VISIBLE);
                btn_availableupdate.setVisibility(View.GONE);
				if (isLatestVersion)
					Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
            } else {
                btn_checkupdate.setVisibility(View.GONE);
                btn_availableupdate.setVisibility(View.VISIBLE);
			alertbox = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(R.string.about_update_newversionAvail)
				.setPositiveButton(R.string.about_update_ok,
						new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
									DownloadApplication task2 = new DownloadApplication();
									task2.execute();
							}
						})
				.setNegativeButton(R.string.about_update_later,
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface arg0, int arg1) {
	                    }
	                }).show();
			}
             
            super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the third entry of the FTP upgrade folder into the APK folder, showing progress in
	 * kilobytes.
	 */
	private class DownloadApplication extends AsyncTask<String, Integer, String> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) { 
				} 
			});
			
			dialog.setMessage(getResources().getString(R.string.about_update_downloading));
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.setCancelable(false);
			dialog.setProgressNumberFormat("%1dKB / %2dKB");
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			FTPUtill ftp = new FTPUtill("/upgrade/Eagleeye/");
			FTPFile[] files;
			FTPFile targetFile;
			try {
				ftp.connect();
				ftp.login();
				ftp.cd();
				files = ftp.list();
				// Must pick the same index as CheckNewVersion, or a different file would be
				// fetched than was checked.
				targetFile = files[2];
			} catch (Exception e) {
				e.getStackTrace();
				return null;
			}
			String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
			File apkfile = new File(TARGETPATH+targetFile.getName());
			
			Log.d("FTPTask", "apkfile = " + apkfile.toString());
			// Any earlier copy is removed before downloading.
			if(apkfile.exists()) {
				Log.d("FTPTask", "apkfile exists >> delete file");
				apkfile.delete();
			}
			
			// Sizes are divided by 1000; for example, 25,000,000 bytes gives a maximum of 25000 on
			// the dialog.
			int maxsize = (int) (targetFile.getSize() / 1000);
			Log.d("FTPTask", "maxsize = " + maxsize);
			
			dialog.setMax(maxsize);
			
			CopyStreamAdapter streamListener = new CopyStreamAdapter() {
				@Override
				public void bytesTransferred(long totalBytesTransferred,
						int bytesTransferred, long streamSize) {
					int ressize = (int) (totalBytesTransferred / 1000);
					Log.d("FTPTask", "percent = " + ressize);
					// The listener runs on the download thread; publishProgress passes the value
					// to onProgressUpdate on the UI thread.
					publishProgress(ressize);
				}
			};

			ftp.ftpClient.setCopyStreamListener(streamListener);
			try {
				boolean result = ftp.DownloadContents(targetFile);
				if(result) {
					return targetFile.getName();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
				return null;
			}
			Log.d("FTPTask", "FTP File list complete = " + files.length);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer ... values) {
			super.onProgressUpdate(values);
			dialog.setProgress(values[0]);
		}
		@Override
		protected void onPostExecute(String strs) {
			super.onPostExecute(strs);
			Log.v("FTPTask", "FTP connection complete");
			Log.v("FTPTask", "strs = " + strs);
			// A failed download passes null, so the path ends in "null", the file is not found and
			// the download-failed toast appears.
			installAPK(strs);
			dialog.dismiss();
		}
	}
	
    /**
     * Integer division by 1000 happens first, so the rounding keeps whole thousands: 12345 gives
     * 12.0.
     */
    private double getRound(long value) {
        long lvalue = (long) (value / 1000);
        return (double) Math.round(lvalue*100.0)/100.0;
    }

    /**
     * Loops without pause, installing mRootFile's name each time the download flag reads complete.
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
	 * The name is resolved inside the APK folder. A missing file shows a toast and stops, leaving
	 * update_avail unchanged.
	 */
	private void installAPK(String filename) {
		Log.v("FTPTask", "installAPK > filename = " + filename);
		String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
		File apkfile = new File(TARGETPATH+filename);
		if(!apkfile.exists())
		{
			Log.v("FTPTask", "apkfile is not exist");	
			Toast.makeText(mContext, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
			return;
		}

        if (Build.VERSION.SDK_INT >= 24) {

            // Uses a fixed authority string, unlike the package-based one in showHelpOnBrowser;
            // each must match a provider declared in the manifest.
            Uri apkUri = FileProvider.getUriForFile(mContext, "soltetec.viavi.com.soltetec.provider", apkfile);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            // canRequestPackageInstalls exists only from API 26, so older versions go straight to
            // the installer.
            if(Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()){
                callInstallProcess(apkfile.toString(), INSTALL_PACKAGES_REQUESTCODE);
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(intent);    // open
        }

        // The pending-update flag is cleared once the installer has been asked.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = SP.edit();
		editor.putBoolean("update_avail", false);
		editor.commit();
	}
	
	/**
	 * Takes a full path, unlike installAPK, and sets update_avail true after handing off.
	 */
	public static void installAPKTo(Context context, String filename){
		Log.v("FTPTask", "installAPKTo > filename = " + filename);
		String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
		File apkfile = new File(filename);
		Log.d("APKinstall", "install filename = " + filename);
		if(!apkfile.exists())
		{
			Log.v("APKinstall", "apkfile is not exist");	
			Toast.makeText(context, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
			return;
		}

        if (Build.VERSION.SDK_INT >= 24) {

            Uri apkUri = FileProvider.getUriForFile(context, "soltetec.viavi.com.soltetec.provider", apkfile);
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

            boolean bInstaller = context.getPackageManager().canRequestPackageInstalls();
            Log.d("APKInstall", "installer = " + bInstaller);
            if(Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls()){
                callInstallProcess(context, apkfile.toString(), INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);    // open
        }

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = SP.edit();
		editor.putBoolean("update_avail", true);
		editor.commit();
	}

    public final static int INSTALL_PACKAGES_REQUESTCODE = 1234;
    /**
     * Static form for callers without this activity. It starts the installer with the fixed
     * provider authority and logs any failure.
     */
    public static void callInstallProcess(Context context, String filename, int request_code) {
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
     * Instance form of the static installer call, using mContext.
     */
    public void callInstallProcess(String filename, int request_code) {
        try {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            File apkfile = new File(filename);

            Uri apkUri = FileProvider.getUriForFile(mContext, "soltetec.viavi.com.soltetec.provider", apkfile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /* get screen size */
    private void getScreenDimensions() {
            // Reads the full display size in pixels into screen_width and screen_height.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screen_width = size.x;
            screen_height = size.y;
            Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Shows a toast when the write-storage request returns granted.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.toast_permission,
                    Toast.LENGTH_LONG).show();
        }
    }

    private static final int REQUEST_WRITE_PERMISSION = 786;
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
    }

    /**
     * Returns true when write access is not granted, since PERMISSION_GRANTED is 0.
     */
    private boolean canReadWriteExternal() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0;
    }

    /* for usb connection */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Attach, detach and permission events arrive here while this screen is resumed.
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");

                    Toast.makeText(mContext, R.string.usbattached,
                            Toast.LENGTH_LONG).show();

                    isUSBCableConnected = true;
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Permission is requested at once; the answer arrives as ACTION_USB_PERMISSION
                    // through mPermissionIntent.
                    mUsbManager.requestPermission(device, mPermissionIntent);
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");

                Toast.makeText(mContext, R.string.usbdetached,
                        Toast.LENGTH_LONG).show();
                isUSBCableConnected = false;
            }
            else if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A grant with a device present switches to USB and re-applies the target
                    // code. onPause then persists "usb" as ConType.
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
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
                        Toast.makeText(mContext, "Permission denied for USB device", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "permission denied for device " + device);
                    }
                }
            }

        }
    };
}
