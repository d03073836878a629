/*
 * The app's start screen: the user picks Wi-Fi or USB and one of three target types, connects to
 * an instrument, checks its licenses, and then opens the map-based test, settings, history or the
 * help PDF. Connection work is handed to CheckDevice, which reports back through onConnected; a
 * delayed TIME_OUT message on mHandler_deviceCheckProgressDialog ends any attempt that never gets
 * a valid answer. The fields isConnected, conType, targetType and licenselist are shared by the
 * click handlers, the lifecycle methods and the callbacks; onPause saves the choices to default
 * SharedPreferences and onResume reads them back and rebuilds the visible panel. Update checks run
 * over SFTP through a chain of handlers and a polling thread, and a downloaded APK is passed to
 * the system installer; older FTP-based tasks do the same job by another route.
 */
package soltetec.viavi.com.eagleeye;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.inputmethod.InputMethodManager;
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

import com.jcraft.jsch.ChannelSftp.LsEntry;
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
import soltetec.viavi.com.eagleeye.GoTest.MapsActivity;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumJsonParser;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.GoTest.TraceParser;
import soltetec.viavi.com.eagleeye.History.HistoryActivity;
import soltetec.viavi.com.eagleeye.History.HistoryActivity_Pathloss;
import soltetec.viavi.com.eagleeye.History.HistoryActivity_SpectrumClearance_tb;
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
 * Registered as the ConnectionCallback of CheckDevice in onCreate, so onConnected below is where
 * every successful or rejected connection attempt ends up.
 */
public class EagleEyeMain extends Activity implements ConnectionCallback {
	String TAG = "EAGLEEYE_" + EagleEyeMain.class.getSimpleName();

	/**
	 * Address typed for Wi-Fi. onResume restores it from the "IPAddress" preference, where "0"
	 * means none was saved; it is passed to MapsActivity, and an OK result from that activity
	 * replaces it.
	 */
	String ipaddr = null;

	final Context mContext = this;

	/**
	 * Set true only by onConnected once the device name passes its check, or by an OK result from
	 * MapsActivity. It decides which panel onResume shows and gates the settings and help buttons.
	 */
	boolean isConnected = false;
	/**
	 * Read from the "dev_mode" preference in onResume; when true, the history button offers a
	 * chooser instead of opening the single history screen.
	 */
	boolean isDevMode = false;

	/**
	 * Request codes for startActivityForResult; onActivityResult only acts on the result side when
	 * REQCODE_MAPSACTIVITY comes back.
	 */
	public static final int REQCODE_MAPSACTIVITY = 0;
	public static final int INSTALL_PACKAGES_REQUESTCODE = 1234;
	public static final int GET_UNKNOWN_APP_SOURCES = 1235;

	AlertDialog DialogAB = null;

	/**
	 * Root folder the bundled help assets are copied into; showHelpOnBrowser resolves the PDFs as
	 * this path plus "eagleeye_help/...".
	 */
	String TARGET_BASE_PATH = EagleeyeUtils.PATH_EAGLE_HELP;

	String assets_path = "eagleeye_help";

	Animation fadeIn, fadeOut, myFadeInAnimation, slide_in_top, slide_out_bottom;

	private RelativeLayout rl_main_bg, rl_main_go, rl_main_input_IP,
			rl_main_connected, rl_main_targetType, rl_check_update,
			rl_con_discon, rl_con_license_text, rl_main_product;
	private TextView tv_main_connect, tv_main_settings, tv_main_history,
			tv_main_help, tv_main_go, tv_about_lastupdate;
	private TextView tv_con_name, tv_con_name2, tv_con_fw_title, tv_con_fw_text,
			tv_con_license_title, tv_con_license_text, tv_update;
	TextView tv_licenselist_title, tv_licenselist_010,
			tv_licenselist_011, tv_licenselist_016, tv_licenselist_180,
			tv_licenselist_181;
	TextView tv_licenselist_010_status, tv_licenselist_011_status, tv_licenselist_016_status,
			tv_licenselist_180_status, tv_licenselist_181_status;
	private EditText et_ipaddr;
	private ImageView iv_con_device;

	ImageView iv_main_bg;

	ImageView iv_gotest;
	ImageView iv_conn;
	ImageView lv_con_type;
	ImageView iv_menu_setting;
	ImageView iv_menu_history;
	ImageView iv_menu_help;
	ImageView iv_main_update;

	Typeface robo_light, robo_medium, robo_bold, robo_regular;
	TextView tv_con_type_usb, tv_connect_wifi, tv_connect_usb;
	private TextView tv_main_disconnect;
	private RadioGroup radioGroup;
	private RadioButton r_btn1, r_btn2;
	private ViewSwitcher vs;

	public ProgressDialog DeviceConnectProgressDialog;

	private CheckDevice checkdevice;

	private int screen_width, screen_height;

	/**
	 * Set by onConnected from the license check of the chosen target; when false, the go button
	 * shows the license list instead of starting a test.
	 */
	private boolean isLicenseEnabled = false;

	LinearLayout ll_type_wifi, ll_type_usb, ll_product_ca4g, ll_product_ca5g,
			ll_product_ona800;
	ImageView iv_product_select_left;
	TextView tv_product_type_ca4g, tv_product_type_ca5g, tv_product_type_ona800, tv_eagleeyemain_title;

	private static final int REQUEST_WRITE_PERMISSION = 786;

	/**
	 * Guards against a second connect while one is running; cleared when the timeout handler
	 * dismisses the progress dialog, when onConnected finishes, or when the device answers
	 * "BREAK".
	 */
	private boolean isConnectBtnPressed = false;
	private boolean isSettingBtnPressed = false;
	private boolean isHistoryBtnPressed = false;

	/**
	 * Five license flags, shown in this order by showLicenselistDialog: slot 0 to 4 pair with the
	 * 010, 011, 016, 180 and 181 status views. The license check for the current target fills
	 * them.
	 */
	private boolean licenselist[] = new boolean[5];

	/**
	 * Action string of the broadcast that comes back after mUsbManager.requestPermission; the same
	 * string is in the IntentFilter registered in onResume.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private ProgressDialog updateCheckDialog;
	/**
	 * Message codes for mHandler_deviceCheckProgressDialog and mHandler_updateCheckProgressDialog;
	 * the nested update tasks declare their own TIME_OUT of 10 that hides this one.
	 */
	public static int TIME_OUT = 1001;
	public static int CON_ERROR = 1002;
	public static int PERM_ERROR = 1003;

	/**
	 * Either "wifi" or "usb"; every comparison tests for "wifi" and treats any other value as USB.
	 */
	private String conType = "wifi";
	/**
	 * One of "CA4G", "CA5G" or "ONA"; setTargettype maps them to CheckDevice target types 0, 1 and
	 * 2, and any unknown value falls into the "ONA" branches.
	 */
	private String targetType = "CA4G";
	/**
	 * Built by appending in checkRFOptions5G; it is never reset here, so a second call adds to the
	 * earlier text.
	 */
	private String ca5GOptions = "";
	/**
	 * String form ("true" or "false") of licenselist[1] after a 5G or ONA license check, sent to
	 * MapsActivity as the "GSSlicense" extra.
	 */
	private String gssLicense = "";

	SoundEffect mSound;

	/**
	 * Tracks the attach and detach broadcasts; while it is true, connectDevice5G refuses a Wi-Fi
	 * connection.
	 */
	private boolean isUSBCableConnected = false;
	private boolean isUSBPermission = false;

	/**
	 * Shared by every USB permission request; the system delivers the answer as an
	 * ACTION_USB_PERMISSION broadcast to mUsbReceiver.
	 */
	private static PendingIntent mPermissionIntent;
	UsbManager mUsbManager ;

	Trace tra = new Trace();
	SpectrumSetupData spec = new SpectrumSetupData();
	TraceParser traceparser = new TraceParser();
	TraceJSONParser traJsonparser = new TraceJSONParser();
	SpectrumJsonParser specJsonparser = new SpectrumJsonParser();

	private static final int CHOOSE_FILE_REQUESTCODE = 8777;
	private static final int PICKFILE_RESULT_CODE = 8778;
	private static final int PICKFILE_REQUEST_CODE = 8779;
	private ArrayList<File> mFilenames = new ArrayList<>();

	/**
	 * Single SFTP session, taken from SessionController.getSessionController on the first update
	 * check and reused by later checks and downloads.
	 */
	private SessionController mSessionController;
	private SessionUserInfo mSUI;
	private File mRootFile;
	/**
	 * Remote listing of the update folder from showRemoteFiles; its first entry is taken as the
	 * update file by both the version check and sftp_downloadFile.
	 */
	private Vector<LsEntry> files;

	/**
	 * Both handlers hold the activity only through a WeakReference, so a message that arrives
	 * after the activity is gone is dropped instead of keeping it alive.
	 */
	private final RemoteHandler remoteHandler = new RemoteHandler(this);
	private final DownloadCompleteHandler downHandler = new DownloadCompleteHandler(this);

	private Handler mhandler = new Handler();

	/**
	 * Name of the first remote file; checkNewVersionFunc reads a version from it and
	 * download_handleMessage installs it.
	 */
	private String mTargetFile;
	/**
	 * Trimmed firmware text of a 5G device, saved as "FWVer" in onPause.
	 */
	private String mCA5GVer = "";

	/**
	 * Written by the update timeout, by showRemoteFiles and by checkStartUpdate, and read by the
	 * polling thread in handler; once true, that thread stops.
	 */
	private boolean m_updateChecked = false;
	/**
	 * Set by checkNewVersionFunc when the server version is not newer, so the no-update toast can
	 * say the app is already current rather than report a failure.
	 */
	private boolean isLatestVersionSftp = false;

	/**
	 * Both restored in onResume. With mode "1", a CA5G or ONA test only starts when isSCActivate
	 * is true, and a CA4G test is refused.
	 */
	private String mOperationMode = "";
	private boolean isSCActivate = false;

	/**
	 * Builds the screen: it finds and styles the views, wires every click handler, makes sure the
	 * storage folders exist, restores the connection and target type from preferences, and
	 * prepares the USB permission intent. The visible panel itself is set later by onResume.
	 */
	@SuppressLint("LongLogTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature has to run before setContentView, because the window does not accept
		// features once its content has been added.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		setContentView(R.layout.eagleeyemain);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Change status bar color
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.parseColor("#FF31054A"));

		robo_light = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		robo_medium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");
		robo_bold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");

		robo_regular = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");

		tv_main_connect = (TextView) findViewById(R.id.tv_main_connect);
		tv_main_settings = (TextView) findViewById(R.id.tv_main_settings);
		tv_main_history = (TextView) findViewById(R.id.tv_main_history);
		tv_main_help = (TextView) findViewById(R.id.tv_main_help);
		tv_main_go = (TextView) findViewById(R.id.tv_main_go);
		tv_main_disconnect = (TextView) findViewById(R.id.tv_con_discon);
		tv_about_lastupdate = (TextView) findViewById(R.id.tv_about_lastupdate);

		tv_main_connect.setTypeface(robo_bold);
		tv_main_settings.setTypeface(robo_bold);
		tv_main_history.setTypeface(robo_bold);
		tv_main_help.setTypeface(robo_bold);
		tv_main_go.setTypeface(robo_bold);
		tv_main_disconnect.setTypeface(robo_bold);

		tv_about_lastupdate.setVisibility(View.GONE);

		slide_in_top = AnimationUtils.loadAnimation(this, R.anim.slide_top);
		slide_out_bottom = AnimationUtils.loadAnimation(this, R.anim.slide_bottom);

		// CheckDevice starts with target type 0; setTargettype below replaces it with the saved
		// target once the preferences are read.
		checkdevice = new CheckDevice(mContext);
		checkdevice.setConnectionCallback(this);
		checkdevice.setTargetType(0);

		mSound = new SoundEffect(mContext);

		getScreenDimensions();

		// Installs TopExceptionHandler for every thread, so any uncaught exception ends the whole
		// process.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

		// Starts with every license marked not installed until a connection fills the list.
		for(int i=0;i<5;i++)
			licenselist[i] = false;

		et_ipaddr = (EditText) findViewById(R.id.et_main_ip);
		et_ipaddr.setTypeface(robo_medium);
		// Enter only hides the keyboard; returning false lets the EditText still handle the key.
		et_ipaddr.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKeyDown >> " + keyCode);
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					assert imm != null;
					imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
					return false;
				}
				return false;
			}
		});

		et_ipaddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "hasFocus >> " + hasFocus);
				if(hasFocus == false) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					assert imm != null;
					imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
				}
			}
		});

		rl_main_bg = (RelativeLayout) findViewById(R.id.rl_main_bg);
		rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		iv_main_bg = (ImageView) findViewById(R.id.iv_main_bg);

		rl_main_go = (RelativeLayout) findViewById(R.id.rl_main_go);
		rl_main_input_IP = (RelativeLayout) findViewById(R.id.rl_main_inputIP);
		rl_main_connected = (RelativeLayout) findViewById(R.id.rl_main_connected);
		rl_main_targetType = (RelativeLayout) findViewById(R.id.rl_main_targetType);

		iv_gotest = (ImageView) findViewById(R.id.iv_main_gotest);

		iv_conn = (ImageView) findViewById(R.id.iv_main_connect);
		rl_con_discon = (RelativeLayout) findViewById(R.id.rl_con_discon);
		iv_main_update = (ImageView) findViewById(R.id.iv_main_update);

		iv_menu_setting = (ImageView) findViewById(R.id.iv_main_settings);
		iv_menu_history = (ImageView) findViewById(R.id.iv_main_history);
		iv_menu_help = (ImageView) findViewById(R.id.iv_main_help);

		tv_update = (TextView) findViewById(R.id.tv_main_update);

		iv_con_device = (ImageView) findViewById(R.id.iv_con_device);
		tv_con_name = (TextView) findViewById(R.id.tv_con_name);
		tv_con_name2 = (TextView) findViewById(R.id.tv_con_name_cell);

		tv_con_fw_title = (TextView) findViewById(R.id.tv_con_fw_title);
		tv_con_fw_text = (TextView) findViewById(R.id.tv_con_fw_text);
		tv_con_license_title = (TextView) findViewById(R.id.tv_con_license_title);
		tv_con_license_text = (TextView) findViewById(R.id.tv_con_license_text);

		rl_con_license_text = (RelativeLayout) findViewById(R.id.rl_con_license_text);

		tv_update.setTypeface(robo_medium);
		tv_con_name.setTypeface(robo_medium);
		tv_con_name2.setTypeface(robo_light);

		tv_con_fw_title.setTypeface(robo_light);
		tv_con_fw_text.setTypeface(robo_medium);
		tv_con_license_title.setTypeface(robo_light);
		tv_con_license_text.setTypeface(robo_medium);

		ll_type_wifi = (LinearLayout) findViewById(R.id.ll_type_wifi);
		ll_type_usb = (LinearLayout) findViewById(R.id.ll_type_usb);

		lv_con_type = (ImageView) findViewById(R.id.iv_connectionType);
		tv_con_type_usb = (TextView) findViewById(R.id.tv_con_type_usb);
		tv_con_type_usb.setTypeface(robo_light);

		tv_connect_wifi = (TextView) findViewById(R.id.tv_connect_wifi);
		tv_connect_usb = (TextView) findViewById(R.id.tv_connect_usb);

		tv_connect_wifi.setTypeface(robo_bold);
		tv_connect_usb.setTypeface(robo_bold);

		rl_main_product = (RelativeLayout) findViewById(R.id.rl_main_product);
		ll_product_ca4g = (LinearLayout) findViewById(R.id.ll_product_ca4g);
		ll_product_ca5g = (LinearLayout) findViewById(R.id.ll_product_ca5g);
		ll_product_ona800 = (LinearLayout) findViewById(R.id.ll_product_ona800);

		tv_product_type_ca4g = (TextView) findViewById(R.id.tv_product_ca4g);
		tv_product_type_ca5g = (TextView) findViewById(R.id.tv_product_ca5g);
		tv_product_type_ona800 = (TextView) findViewById(R.id.tv_product_ona800);

		iv_product_select_left = (ImageView) findViewById(R.id.iv_producttype);

		tv_eagleeyemain_title = (TextView) findViewById(R.id.tv_eagleeyemain_title);
		tv_eagleeyemain_title.setTypeface(robo_bold);

		rl_main_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				assert imm != null;
				imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);
			}
		});

		// Chooses the connect path by target: CA4G uses connectDevice, and both CA5G and ONA use
		// connectDevice5G. The early return stops taps while a connection is pending.
		iv_conn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConnectBtnPressed) {
					return;
				}

				// An empty address is only rejected for Wi-Fi, because the USB path never reads
				// the field.
				if (conType.equals("wifi") && et_ipaddr.getText().toString().equals("")) {
					Toast.makeText(mContext, R.string.connection_ip_address, Toast.LENGTH_SHORT).show();
				} else {
					if (targetType.equals("CA4G")) {
						Log.d(TAG, "Selected CA4G = " + ipaddr);
						connectDevice();
					} else if (targetType.equals("CA5G")) {
						Log.d(TAG, "Selected CA5G = " + ipaddr);
						connectDevice5G();
					} else {
						Log.d(TAG, "Selected ONA800 = " + ipaddr);
						connectDevice5G();
					}
				}
			}
		});

		// Returns to the connect panel. For CA4G only the flag is cleared; for the other targets
		// CheckDevice is also told to finish the Wi-Fi or USB session and to drop its stored 5G
		// licenses.
		rl_con_discon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_main_bg.setImageResource(R.drawable.main_background_connect);
				tv_eagleeyemain_title.setText(getString(R.string.main_bg_connect));

				rl_main_connected.setVisibility(View.INVISIBLE);
				rl_main_go.setVisibility(View.INVISIBLE);
				rl_main_input_IP.setVisibility(View.VISIBLE);
				rl_check_update.setVisibility(View.VISIBLE);
				rl_main_targetType.setVisibility(View.VISIBLE);
				rl_main_product.setVisibility(View.VISIBLE);

				if (targetType.equals("CA4G")) {
					isConnected = false;
				} else {
					isConnected = false;
					if (conType.equals("wifi")) {
						checkdevice.CheckDeviceFinished();
					} else {
						checkdevice.CheckUSBDeviceFinished();
					}
					checkdevice.clearSWLicences5G();
				}
			}
		});

		// Starting a test needs the GPS provider on, then an enabled license, and only then builds
		// the MapsActivity intent with address, device name, connection type, target type and the
		// GSS license flag. If GPS is off, the user is sent to the location settings; if the
		// license is off, the license list is shown.
		iv_gotest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkGPSenabled()) {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.location_disable)
							.setMessage(R.string.location_disable_msg)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							}).show();
				} else {
					if (!isLicenseEnabled) {
						Toast.makeText(mContext, R.string.license_disable_toast, Toast.LENGTH_LONG).show();
						showLicenselistDialog();
					} else {
						final Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
						intent.putExtra("ipaddr", ipaddr);
						intent.putExtra("devicename", tv_con_name.getText());
						intent.putExtra("ConType", conType);
						intent.putExtra("TargetType", targetType);
						intent.putExtra("GSSlicense", gssLicense);

						Log.d(TAG, "ipaddr = " + ipaddr);

						// For CA5G and ONA the CheckDevice session is finished before MapsActivity
						// opens, and the user must confirm a mode reminder first.
						if (targetType.equals("CA5G") || targetType.equals("ONA")) {
							checkdevice.CheckDeviceFinished();

							new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setTitle(R.string.main_dialog_connection_title)
									.setMessage(R.string.check_ca5g_ia_mode)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											// In operation mode "1" the test only starts when
											// isSCActivate is true; in any other mode it starts at
											// once.
											if (mOperationMode.equals("1")) {
												if (isSCActivate) {
													startActivityForResult(intent, REQCODE_MAPSACTIVITY);
												} else {
													Toast.makeText(EagleEyeMain.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
												}
											} else {
												startActivityForResult(intent, REQCODE_MAPSACTIVITY);
											}
										}
									})
									.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									})
									.show();
						} else {
							// A CA4G target cannot run in operation mode "1", so the click ends
							// with a toast.
							if (mOperationMode.equals("1")) {
								Toast.makeText(EagleEyeMain.this, R.string.clearance_run_fail, Toast.LENGTH_SHORT).show();
								return;
							}
							startActivityForResult(intent, REQCODE_MAPSACTIVITY);
						}
						Log.d(TAG, "MotionEvent.ACTION_UP >> startActivity~");
					}
				}
			}
		});

		// Settings open only while connected; the flag is set and cleared around startActivity,
		// which returns at once, so it only covers this call.
		iv_menu_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSettingBtnPressed) {
					return;
				}

				if (!isConnected) {
					Toast.makeText(EagleEyeMain.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
				} else {
					isSettingBtnPressed = true;
					Intent intent = new Intent(EagleEyeMain.this, SettingsActivity.class);
					intent.putExtra("isPlay", false);
					intent.putExtra("mTargetType", targetType);
					startActivity(intent);
					isSettingBtnPressed = false;
				}
			}
		});

		// Dev mode shows a chooser between two history screens; otherwise the single history
		// screen opens directly.
		iv_menu_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHistoryBtnPressed) {
					return;
				}

				if(isDevMode) {
					createDialogBox();
				} else {
					Intent intent = new Intent(EagleEyeMain.this, HistoryActivity_SpectrumClearance_tb.class);
					startActivity(intent);

				}
			}
		});

		// The help PDF is copied out of the assets once per app version. A marker file named after
		// the version inside the help folder shows the copy is current; if the folder exists
		// without the marker, it is deleted and copied again, and if there is no folder the copy
		// runs at once. DownloadFileAsync opens the PDF when the copy ends.
		iv_menu_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isConnected) {
					Toast.makeText(EagleEyeMain.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
					return;
				}

				Log.d(TAG, "#HELP iv_menu_help setOnClickListener ");

				//PATH_EAGLE_HELP/eagleeye_help/1.6.4.txt
				File dir = new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help");

				Log.d(TAG, "#HELP dir = " + dir.getAbsolutePath());

				if (dir.exists()) {
					try {
						// With "1.6.4" the marker looked for is eagleeye_help/1.6.4.txt under the
						// help path.
						String versionName = "1.6.4";
						File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP + "eagleeye_help/" + versionName + ".txt");
						Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());

						if (helpversion.exists()) {
							Log.d(TAG, "#HELP showHelpOnBrowser()");
							showHelpOnBrowser();
						} else {
							//delete and re-copy
							if (deleteFiles(dir)) {
								Log.d(TAG, "#HELP Delete dir OK.");
								Log.d(TAG, "#HELP CopyAsset");
								DownloadFileAsync copyAssets = new DownloadFileAsync();
								copyAssets.execute();
							}
						}
					} catch (Exception ex) {
						//do nothing
					}
				} else {
					//copy help
					Log.d(TAG, "#HELP dir is not exists. CopyAsset");
					DownloadFileAsync copyAssets = new DownloadFileAsync();
					copyAssets.execute();
				}

			}
		});

		// Update
		iv_main_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This local hides the field of the same name; here it means the phone is online,
				// not that a device is connected.
				final boolean isConnected = EagleeyeUtils.isOnline(mContext);
				if (isConnected) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// From Android O on, installing a downloaded APK needs the user to allow
						// unknown sources for this app. When it is not allowed, the settings page
						// for this package is opened and the update check does not start.
						if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
							Toast.makeText(mContext, R.string.install_permission_fail, Toast.LENGTH_LONG).show();
							getPackageManager().canRequestPackageInstalls();
							startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
									.setData(Uri.parse(String.format("package:%s", getPackageName()))));
							return;
						}

						if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
							startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
									.setData(Uri.parse(String.format("package:%s", getPackageName()))), INSTALL_PACKAGES_REQUESTCODE);
							return;
						}

					}
					// Starts the SFTP update check; the 200 ms sleep runs on the thread handling
					// the click.
					checkStartUpdate();
					try {
						Thread.sleep(200);
					} catch (Exception ex) {
						ex.toString();
					}
				} else {
					Toast.makeText(mContext, R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
				}

			}
		});

		// Makes sure every working folder exists and clears old APKs before any feature writes to
		// them.
		checkEagleFolder();

		rl_con_license_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showLicenselistDialog();

			}
		});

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

		// The three product buttons change targetType and push the matching number to CheckDevice;
		// setTargettype also moves the selection image.
		ll_product_ca4g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				targetType = "CA4G";
				setTargettype();
				setupTargetType();
			}
		});

		ll_product_ca5g.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				targetType = "CA5G";
				setTargettype();
				setupTargetType();
			}
		});

		ll_product_ona800.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				targetType = "ONA";
				setTargettype();
				setupTargetType();
			}
		});

		// Restores the last connection and target type so the selector opens as it was left;
		// onResume reads them again each time the screen returns.
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		conType = SP.getString("ConType", "wifi");
		targetType = SP.getString("TargetType", "CA4G");

		Log.d(TAG, "ConType, TargetType = " + conType + " / " + targetType);

		setContype();
		setTargettype();

		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		// The intent is made explicit with setPackage. From Android S on it must be mutable,
		// because the system adds the device and grant extras to it when it sends the permission
		// result.
		mPermissionIntent = PendingIntent
				.getBroadcast(
						this,
						0,
						new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
	}

	/**
	 * Same intent and CA5G/ONA confirmation as the go button, but without the GPS check, the
	 * license check or the CheckDeviceFinished call, and a CA4G target starts even in operation
	 * mode "1".
	 */
	public void TestGoFunc() {
		final Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
		intent.putExtra("ipaddr", ipaddr);
		intent.putExtra("devicename", tv_con_name.getText());
		intent.putExtra("ConType", conType);
		intent.putExtra("TargetType", targetType);
		intent.putExtra("GSSlicense", gssLicense);

		Log.d(TAG, "ipaddr = " + ipaddr);

		if (targetType.equals("CA5G") || targetType.equals("ONA")) {
			new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle(R.string.main_dialog_connection_title)
					.setMessage(R.string.check_ca5g_ia_mode)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							if (mOperationMode.equals("1")) {
								if (isSCActivate) {
									startActivityForResult(intent, REQCODE_MAPSACTIVITY);
								} else {
									Toast.makeText(EagleEyeMain.this, R.string.main_toast_need_connection, Toast.LENGTH_SHORT).show();
								}
							} else {
								startActivityForResult(intent, REQCODE_MAPSACTIVITY);
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();
		} else {
			startActivityForResult(intent, REQCODE_MAPSACTIVITY);
		}
		Log.d(TAG, "MotionEvent.ACTION_UP >> startActivity~");
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * CA4G connect: it shows a blocking progress dialog and queues a TIME_OUT message 6 seconds
	 * ahead. If onConnected does not confirm the device before then, the handler dismisses the
	 * dialog and reports failure; onConnected removes the pending message when it succeeds.
	 */
	private void connectDevice() {
		isConnected = false;
		isConnectBtnPressed = true;

		DeviceConnectProgressDialog = ProgressDialog.show(mContext, getString(R.string.main_dialog_connection_title), getString(R.string.main_dialog_connection_detail), true);
		DeviceConnectProgressDialog.setCancelable(false);

		mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 6000);

		if (conType.equals("wifi")) {
			ipaddr = et_ipaddr.getText().toString();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);

			checkdevice.CheckDeviceWIFI_Start(ipaddr);
		} else {
			ConnectUSBDevice();
		}
	}

	/**
	 * Same pattern as connectDevice with an 8-second timeout, used for both CA5G and ONA. The
	 * Wi-Fi path calls CheckDevice5GWIFI_Start instead of the CA4G start.
	 */
	private void connectDevice5G() {
		isConnected = false;
		isConnectBtnPressed = true;

		DeviceConnectProgressDialog = ProgressDialog.show(mContext, getString(R.string.main_dialog_connection_title), getString(R.string.main_dialog_connection_detail), true);
		DeviceConnectProgressDialog.setCancelable(false);

		mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 8000);

		if (conType.equals("wifi")) {

			// The dialog and timeout are already queued when this returns, so the dialog stays
			// until the 8-second TIME_OUT message dismisses it.
			if (isUSBCableConnected) {
				Toast.makeText(getApplicationContext(), R.string.disconnect_usb_cable, Toast.LENGTH_LONG).show();
				return;
			}

			ipaddr = et_ipaddr.getText().toString();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_ipaddr.getWindowToken(), 0);

			checkdevice.CheckDevice5GWIFI_Start(ipaddr);

		} else {
			ConnectUSBDevice();
		}
	}

	/**
	 * Runs the USB check off the main thread. For CA4G its result is turned into a message: 0
	 * becomes TIME_OUT, 3 becomes CON_ERROR and 6 becomes PERM_ERROR; other results, and every
	 * result for other targets, leave the dialog to the pending timeout or to onConnected.
	 */
	private void ConnectUSBDevice() {
		new Thread(new Runnable() {
			public void run() {
				int conusb  = checkdevice.CheckDeviceUSB_Start();
				Log.d(TAG," # conusb result is = "+conusb );
				if (targetType.equals("CA4G")) {
					if (conusb == 0) {
						mHandler_deviceCheckProgressDialog.sendEmptyMessage(TIME_OUT);
					}else if(conusb == 3){
						mHandler_deviceCheckProgressDialog.sendEmptyMessage(CON_ERROR);
					}else if(conusb == 6){
						mHandler_deviceCheckProgressDialog.sendEmptyMessage(PERM_ERROR);
					}
				}
			}
		}).start();

	}

	/**
	 * Runs on the main looper, so the worker thread above can post to it. Each code only acts
	 * while no connection is confirmed and the dialog is still showing, so a late timeout after a
	 * success, or a second message, does nothing.
	 */
	Handler mHandler_deviceCheckProgressDialog = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			if (msg.what == TIME_OUT) {
				if (!isConnected) {
					if (DeviceConnectProgressDialog.isShowing()){
						DeviceConnectProgressDialog.dismiss();
						isConnectBtnPressed = false;

						mSound.PlaySound(0, 2);
						Toast.makeText(mContext, R.string.main_toast_con_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == CON_ERROR){
				if(!isConnected){
					if (DeviceConnectProgressDialog.isShowing()){
						DeviceConnectProgressDialog.dismiss();
						isConnectBtnPressed = false;

						mSound.PlaySound(0, 2);
						Toast.makeText(mContext, R.string.cableReconnect, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == PERM_ERROR){
				if(!isConnected){
					if (DeviceConnectProgressDialog.isShowing()){
						DeviceConnectProgressDialog.dismiss();
						isConnectBtnPressed = false;
						mSound.PlaySound(0, 2);

					}
				}
			}
		}
	};

	/**
	 * Shows which connection type is selected: Wi-Fi shows the address field and hides the USB
	 * label, and USB does the opposite.
	 */
	private void setContype(){
		Log.d(TAG,"setContype = " + conType);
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
	 * Maps targetType to the CheckDevice target type (CA4G 0, CA5G 1, anything else 2) and moves
	 * the selection image; setupTargetType below does only the mapping.
	 */
	private void setTargettype(){
		Log.d(TAG,"setTargettype = " + targetType);
		if (targetType.equals("CA4G")) {

			iv_product_select_left.setImageResource(R.drawable.main_selection_product_left);

			checkdevice.setTargetType(0);

		} else if(targetType.equals("CA5G")){

			iv_product_select_left.setImageResource(R.drawable.main_selection_product_center);

			checkdevice.setTargetType(1);

		} else {

			iv_product_select_left.setImageResource(R.drawable.main_selection_product_right);

			checkdevice.setTargetType(2);
		}
	}
	private void setupTargetType(){
		Log.d(TAG,"setupTargetType = " + targetType);
		if (targetType.equals("CA4G")) {

			checkdevice.setTargetType(0);

		} else if(targetType.equals("CA5G")){

			checkdevice.setTargetType(1);

		} else {
			checkdevice.setTargetType(2);
		}
	}

	/**
	 * Deletes by running "rm -r" as a separate process. The result only says whether the process
	 * could be started (false for a missing path or an IOException), not whether the files are
	 * gone.
	 */
	private boolean deleteFiles(File file) {
		if (file.exists()) {

			String deleteCmd = "rm -r " + file.getAbsolutePath();
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Inflates a new license dialog on every call and fills each status line from licenselist; the
	 * labels of the first four rows depend on the target, and rows that do not apply are hidden.
	 */
	public void showLicenselistDialog() {
		LayoutInflater li = getLayoutInflater();

		View dialogView = li.inflate(R.layout.licenselist, null);

		tv_licenselist_title = (TextView) dialogView.findViewById(R.id.tv_licenselist_title);
		tv_licenselist_010 = (TextView) dialogView.findViewById(R.id.tv_licenselist_010);
		tv_licenselist_011 = (TextView) dialogView.findViewById(R.id.tv_licenselist_011);
		tv_licenselist_016 = (TextView) dialogView.findViewById(R.id.tv_licenselist_016);
		tv_licenselist_180 = (TextView) dialogView.findViewById(R.id.tv_licenselist_180);
		tv_licenselist_181 = (TextView) dialogView.findViewById(R.id.tv_licenselist_181);

		tv_licenselist_title.setTypeface(robo_medium);
		tv_licenselist_010.setTypeface(robo_regular);
		tv_licenselist_011.setTypeface(robo_regular);
		tv_licenselist_016.setTypeface(robo_regular);
		tv_licenselist_180.setTypeface(robo_regular);
		tv_licenselist_181.setTypeface(robo_regular);

		// Slot i of this array shows licenselist[i]; slot 0 is filled after the others, but the
		// order in the array is what counts.
		TextView[] tv_licenselist_status = new TextView[5];
		tv_licenselist_status[1] = (TextView) dialogView.findViewById(R.id.tv_licenselist_011_status);
		tv_licenselist_status[2] = (TextView) dialogView.findViewById(R.id.tv_licenselist_016_status);
		tv_licenselist_status[3] = (TextView) dialogView.findViewById(R.id.tv_licenselist_180_status);
		tv_licenselist_status[4] = (TextView) dialogView.findViewById(R.id.tv_licenselist_181_status);

		tv_licenselist_status[0] = (TextView) dialogView.findViewById(R.id.tv_licenselist_010_status);

		tv_licenselist_title.setText(R.string.software_options_licenses_5g);
		// CA4G keeps the layout's own labels; CA5G and ONA swap in their own texts, and ONA also
		// hides the fourth row.
		if (targetType.equals("CA5G")) {
			tv_licenselist_010.setText(R.string.software_options_5g_s013);
			tv_licenselist_011.setText(R.string.software_options_5g_s015);
			tv_licenselist_016.setText(R.string.software_options_5g_s002);
			tv_licenselist_180.setText(R.string.software_options_5g_s004);
		} else if (targetType.equals("ONA")) {
			tv_licenselist_010.setText(R.string.software_options_ona_s013);
			tv_licenselist_011.setText(R.string.software_options_ona_s015);
			tv_licenselist_016.setText(R.string.software_options_ona_s002);
			tv_licenselist_180.setText(R.string.software_options_ona_s004);

			// for ONA
			tv_licenselist_180.setVisibility(View.GONE);
			tv_licenselist_status[3].setVisibility(View.GONE);
		}

		// The fifth row is hidden for every target, although its status text is still set in the
		// loop below.
		tv_licenselist_181.setVisibility(View.GONE);
		tv_licenselist_status[4].setVisibility(View.GONE);

		for(int i=0; i<5;i++) {
			tv_licenselist_status[i].setTypeface(robo_medium);
			if (licenselist[i] == true) {
				tv_licenselist_status[i].setText(R.string.license_installed);
				tv_licenselist_status[i].setTextColor(Color.parseColor("#2CB34A"));
			} else if(licenselist[i] == false){
				tv_licenselist_status[i].setText(R.string.license_notinstalled);
				tv_licenselist_status[i].setTextColor(Color.parseColor("#38000000"));
			}
		}

		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setView(dialogView);

		AlertDialog dialog = buider.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background lets the inflated layout supply its own shape instead of the
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * Creates each missing working folder under the app's storage paths. Any exception is logged
	 * and the remaining folders are skipped.
	 */
	private void checkEagleFolder() {
		try {
			File dir_screenshot = new File(EagleeyeUtils.PATH_EAGLE_SCREENCAPTURE);
			File dir_save = new File(EagleeyeUtils.PATH_EAGLE_SAVE);
			File dir_report = new File(EagleeyeUtils.PATH_EAGLE_REPORT);
			File dir_help = new File(EagleeyeUtils.PATH_EAGLE_HELP);
			File dir_apk = new File(EagleeyeUtils.PATH_EAGLE_APK);
			File dir_config = new File(EagleeyeUtils.PATH_EAGLE_CONFIG);
			File dir_cache = new File(EagleeyeUtils.PATH_EAGLE_CACHE);
			File dir_offlinemap = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP);
			File dir_offlinemapcache = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES);

			if (!dir_screenshot.exists()) {
				dir_screenshot.mkdirs();
			}

			if (!dir_save.exists()) {
				dir_save.mkdirs();
			}

			if (!dir_report.exists()) {
				dir_report.mkdirs();
			}

			if (!dir_help.exists()) {
				dir_help.mkdirs();
			}

			if (!dir_config.exists()) {
				dir_config.mkdirs();
			}

			if (!dir_cache.exists()) {
				dir_cache.mkdirs();
			}


			// An existing APK folder is emptied on every start; deleteDirectory also removes the
			// folder itself, and it is not recreated here, so sftp_downloadFile makes it again
			// when needed.
			if (!dir_apk.exists()) {
				dir_apk.mkdirs();
			} else {
				//delete apk files
				deleteDirectory(dir_apk);
			}

			if (!dir_offlinemap.exists()) {
				dir_offlinemap.mkdirs();
			}

			if (!dir_offlinemapcache.exists()) {
				dir_offlinemapcache.mkdirs();
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	/**
	 * Deletes depth first: it removes the files, recurses into subfolders, then deletes the
	 * folder. The result is that of the last delete, so it is false if anything left inside kept
	 * the folder from going. A missing path skips the loop and returns false from delete.
	 */
	public boolean deleteDirectory(File path) {

		if(path.exists()) {

			File[] files = path.listFiles();
			Log.d(TAG, "deleteDirectory > files.length = " + files.length);

			for (int i = 0; i < files.length; i++) {
				Log.d(TAG, "deleteDirectory > files = " +files[i].toString());
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}

		}

		return( path.delete() );
	}

	public void showHelpOnBrowser() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String pdfpath = null;

		String lang_temp = Locale.getDefault().getLanguage();
		if(lang_temp.equals("zh")) {
			pdfpath = "eagleeye_help/EagleEye_Help_Ch.pdf";
		}else{
			pdfpath = "eagleeye_help/EagleEye_Help.pdf";
		}

		Uri fileURI = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fileURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(TARGET_BASE_PATH + pdfpath));
			intent.setDataAndType(fileURI, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;

				Log.d(TAG, "showHelpOnBrowser packageName > " + packageName);
				grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		} else {
			fileURI = Uri.fromFile(new File(TARGET_BASE_PATH + pdfpath));
			intent.setDataAndType(fileURI, "application/pdf");
		}

		startActivity(intent);
	}

	/**
	 * Back does not close the screen straight away; it asks first and, on yes, ends the whole
	 * process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitByBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitByBackKey() {

		new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setMessage(R.string.mapsactivity_dialog_exit)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						moveTaskToBack(true);
						finishAndRemoveTask();
						System.exit(0);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();

	}

	/**
	 * Dev-mode history chooser: the index of the tapped row picks which history activity starts,
	 * and the dialog is dismissed after any choice.
	 */
	private void createDialogBox() {

		final String[] items = { "  HISTORY", "  History for Algorithm" };
		final AlertDialog.Builder ab = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		ab.setTitle("Choose Algorithm");
		ab.setIcon(R.drawable.map_pinmarker);
		ab.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Log.d(TAG, "whichButton = " + whichButton);

				switch (whichButton) {
					case 0:
						Intent intent = new Intent(EagleEyeMain.this, HistoryActivity.class);
						startActivity(intent);
						break;
					case 1:
						Intent intent2 = new Intent(EagleEyeMain.this, HistoryActivity_playback.class);
						startActivity(intent2);
						break;
					case 2:
						Intent intent3 = new Intent(EagleEyeMain.this, HistoryActivity_Pathloss.class);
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
	 * Handles two kinds of result. A picked trace file is read and parsed into tra; a result from
	 * MapsActivity decides whether the device still counts as connected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode = " + requestCode + " , resultCode = " + resultCode);
		switch(requestCode){
			// The picked URI only supplies the file name; the file is then opened from the Eagle
			// folder of external storage, so a file picked elsewhere is not found and the
			// IOException is only logged.
			case PICKFILE_REQUEST_CODE:
				tra = null;
				spec = null;
				String name_str = getFileName(data.getData());

				File file = new File(Environment.getExternalStorageDirectory() + "/Eagle/", name_str);

				FileChannel fc = null;
				try {
					fc = new FileInputStream(file).getChannel();
					// Maps the whole file read-only and decodes it with the platform default
					// charset into one string.
					MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					String jsonStr = Charset.defaultCharset().decode(bb).toString();

					// Every character outside the listed set is removed and newlines are dropped
					// before the text reaches the JSON parser.
					String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\{\\}\\[\\]\\-:,.\"\\s]";
					String Removed = jsonStr.replaceAll(match, "");
					String data_path = Removed.replaceAll("\n", "");
					Log.d(TAG, Removed);
					tra = traJsonparser.parsing(data_path);
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				if (tra == null) {
					Log.e(TAG, "~~! Parsing ERROR");
					return;
				}
				Log.d(TAG,"tra parsing = " + tra.toString());
				break;
		}

		// Every other request code stops here, so results for CHOOSE_FILE_REQUESTCODE and the
		// install request are not handled further.
		if (requestCode != REQCODE_MAPSACTIVITY) {
			return;
		}

		switch(resultCode){
			case RESULT_OK:
				ipaddr = data.getStringExtra("ipaddr");
				isConnected = true;

				// An OK result normally keeps the connection, except when the shown firmware text
				// equals this literal, in which case the device is treated as disconnected.
				if (tv_con_fw_text.getText().equals("3.000.000")) {
					isConnected = false;
				}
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
	 * Builds a chooser for picking a file of the given MIME type. When the device resolves the
	 * extra PICK_DATA action, that picker leads and the generic GET_CONTENT intent is offered next
	 * to it; otherwise only GET_CONTENT is used.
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
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
		} else {
			chooserIntent = Intent.createChooser(intent, "Open file");
		}

		try {
			startActivityForResult(chooserIntent, CHOOSE_FILE_REQUESTCODE);
		}
		catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * For content URIs the display name comes from the provider. Otherwise, or when the provider
	 * gives none, it uses the part of the path after the last slash, so "/storage/x/trace.json"
	 * gives "trace.json".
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

	/**
	 * True only when the GPS provider is enabled; network location alone does not count.
	 */
	public boolean checkGPSenabled() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	/**
	 * Unregisters the USB receiver that onResume registers, then saves the address (only for
	 * Wi-Fi), connection type, target type and 5G firmware text. An exception from unregistering,
	 * for example when it was never registered, is only logged.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Log.d(TAG,"**# onPause");
		try {
			Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		//Store Settings
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = SP.edit();
		if (conType.equals("wifi")) {
			editor.putString("IPAddress", et_ipaddr.getText().toString());
		}
		editor.putString("ConType",conType);
		editor.putString("TargetType", targetType);
		editor.putString("FWVer", mCA5GVer);

		editor.apply();
	}

	/**
	 * Reloads every saved setting each time the screen returns, registers the USB receiver, and
	 * then shows either the connect panel or the connected panel according to isConnected.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"**# onResume");

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		ipaddr = SP.getString("IPAddress", "0");
		isDevMode = SP.getBoolean("dev_mode", false);

		conType = SP.getString("ConType", "wifi");
		targetType = SP.getString("TargetType","CA4G");


		// "update_avail" is set by the update check and cleared by installAPK, so the update
		// button keeps its state across restarts.
		boolean update = SP.getBoolean("update_avail", false);
		if (update == true) {
			iv_main_update.setImageResource(R.drawable.icon_clouddownoad_48x48_normal);
			tv_update.setText(R.string.main_update_available);
		} else {
			iv_main_update.setImageResource(R.drawable.btn_main_updatecheck);
			tv_update.setText(R.string.main_check_update);
		}

		mOperationMode = SP.getString("OperationMode", "0");
		Log.d(TAG, "operation mode = " + mOperationMode);

		// For SC related UI
		isSCActivate = SP.getBoolean("isSCActivate", false);
		Log.d(TAG, "operation mode (SC enable) = " + isSCActivate);

		// The same receiver handles attach, detach and the permission answer; onPause removes it
		// again.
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

		// When not connected, the saved type and target are applied again and the address field is
		// refilled, with "0" shown as empty and the cursor placed at the end.
		if (!isConnected) {
			setContype();
			setTargettype();

			if (ipaddr.equals("0")) {
				et_ipaddr.setText("");
			} else {
				et_ipaddr.setText(ipaddr);
				et_ipaddr.setSelection(et_ipaddr.getText().length());
			}

			fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

			iv_main_bg.setImageResource(R.drawable.main_background_connect);
			tv_eagleeyemain_title.setText(getString(R.string.main_bg_connect));

			rl_main_connected.setVisibility(View.INVISIBLE);
			rl_main_go.setVisibility(View.INVISIBLE);
			rl_main_input_IP.setVisibility(View.VISIBLE);
			rl_main_targetType.setVisibility(View.VISIBLE);
			rl_check_update.setVisibility(View.VISIBLE);
			rl_main_product.setVisibility(View.VISIBLE);

		}else{
			iv_main_bg.setImageResource(R.drawable.main_background_gohunting);
			tv_eagleeyemain_title.setText(getString(R.string.main_bg_go));
			rl_main_connected.setVisibility(View.VISIBLE);
			rl_main_go.setVisibility(View.VISIBLE);
			rl_main_input_IP.setVisibility(View.INVISIBLE);
			rl_main_targetType.setVisibility(View.INVISIBLE);
			rl_check_update.setVisibility(View.INVISIBLE);
			rl_main_product.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks the reported device name against the chosen target before accepting the connection.
	 * CA4G needs a name starting with "JD"; over Wi-Fi, CA5G needs "CA" and ONA needs "ON". An
	 * empty name is rejected for CA4G but accepted for the other two, and USB connections of those
	 * two skip the check. On acceptance it cancels the timeout, shows the device panel and runs
	 * the target's license check.
	 */
	@Override
	public void onConnected(DeviceInfo host) {
		String devname = host.getDeviceName();

		Log.d(TAG,"onConnected devname = " + devname);
		
		if(targetType.equals("CA4G")){

			try {
				if (devname.equals("") || devname.equals(null)) {
					Log.d(TAG, "Connection Failed. wrong device info.");
					return;
				} else {
					// substring(0, 2) throws on a one-letter name; the catch below turns that into
					// a rejection like any other.
					if(!devname.substring(0, 2).equals("JD")) {
						Log.d(TAG, "Connection Failed. wrong device info.");
						return;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return;
			}

		} else if(targetType.equals("CA5G")){

			if (conType.equals("wifi")) {
				try {
					if (devname.equals(null)) {
						Log.d(TAG, "Connection Failed. wrong device info.");
						Toast.makeText(mContext, R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
						checkdevice.CheckDeviceFinished();
						return;
					} else {
						if (devname.length() == 0) {
							//return success to show pop up
						} else {
							if (!devname.substring(0, 2).equals("CA")) {
								// "BREAK" is a special answer: the progress dialog closes at once
								// with a message. Any other wrong prefix just returns and leaves
								// the dialog to the timeout.
								if (devname.equals("BREAK")) {
									DeviceConnectProgressDialog.dismiss();
									isConnectBtnPressed = false;
									Toast.makeText(mContext, R.string.close_application, Toast.LENGTH_LONG).show();
								} else {
									Log.d(TAG, "Connection Failed. wrong device info.");
								}
								return;
							}
						}
					}

				} catch (Exception e) {
					Log.e(TAG, "Connection error! = " + e.toString());
					return;
				}
			}
		} else {
			if (conType.equals("wifi")) {
				try {
					if (devname.equals(null)) {
						Log.d(TAG, "Connection Failed. wrong device info.");
						Toast.makeText(mContext, R.string.idn_wrong_info, Toast.LENGTH_LONG).show();
						checkdevice.CheckDeviceFinished();
						return;
					} else {
						if (devname.length() == 0) {
							//return success to show pop up
						} else {
							if (!devname.substring(0, 2).equals("ON")) {
								if (devname.equals("BREAK")) {
									DeviceConnectProgressDialog.dismiss();
									isConnectBtnPressed = false;
									Toast.makeText(mContext, R.string.close_application, Toast.LENGTH_LONG).show();
								} else {
									Log.d(TAG, "Connection Failed. wrong device info.");
								}
								return;
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					return;
				}
			}
		}

		// Set before the timeout message is removed; even if that message runs first, the handler
		// sees a connected state and does nothing.
		isConnected = true;
		mHandler_deviceCheckProgressDialog.removeMessages(TIME_OUT);

		iv_main_bg.setImageResource(R.drawable.main_background_gohunting);
		tv_eagleeyemain_title.setText(getString(R.string.main_bg_go));

		rl_main_connected.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom));
		rl_main_connected.setVisibility(View.VISIBLE);

		rl_main_go.setVisibility(View.VISIBLE);
		rl_main_input_IP.setVisibility(View.INVISIBLE);
		rl_main_targetType.setVisibility(View.INVISIBLE);
		rl_check_update.setVisibility(View.INVISIBLE);
		rl_main_product.setVisibility(View.INVISIBLE);

		if(targetType.equals("CA4G")) {
			iv_con_device.setImageResource(R.drawable.img_jd785a);
			tv_con_name.setText(host.getDeviceName());
			tv_con_name2.setText(("CellAdvisor"));
			tv_con_fw_text.setText(host.getDeviceFWVersion());

			if (checkLicense(host)) {
				tv_con_license_text.setText(R.string.license_active);
				isLicenseEnabled = true;
			} else {
				tv_con_license_text.setText(R.string.license_disabled);
				isLicenseEnabled = false;
			}
		}else if(targetType.equals("CA5G")){
			iv_con_device.setImageResource(R.drawable.img_ca5000);
			tv_con_name.setText(host.getDeviceName());
			tv_con_name2.setText(("CellAdvisor 5G"));
			tv_con_fw_text.setTextSize(12);
			tv_con_fw_text.setText(host.getDeviceFWVersion());

			// Kept trimmed so onPause can save it as the "FWVer" preference.
			mCA5GVer = host.getDeviceFWVersion();
			mCA5GVer = mCA5GVer.trim();
			Log.d(TAG,"mCA5GVer = " + mCA5GVer);

			if (checkLicense5G(host)) {
				tv_con_license_text.setText(R.string.license_active);
				isLicenseEnabled = true;
			} else {
				tv_con_license_text.setText(R.string.license_disabled);
				isLicenseEnabled = false;
			}

		}else{
			iv_con_device.setImageResource(R.drawable.img_ona800);

			tv_con_name.setText(host.getDeviceName());
			tv_con_name2.setText(("OneAdvisor"));
			tv_con_fw_text.setTextSize(12);
			tv_con_fw_text.setText(host.getDeviceFWVersion());

			if (checkLicenseONA(host)) {
				tv_con_license_text.setText(R.string.license_active);
				isLicenseEnabled = true;
			} else {
				tv_con_license_text.setText(R.string.license_disabled);
				isLicenseEnabled = false;
			}
		}

		DeviceConnectProgressDialog.dismiss();
		isConnectBtnPressed = false;

	}

	/**
	 * The license text is split on commas and every second field is read: fields 1, 3, 5, 7 and 9
	 * fill licenselist[0] to [4], true when the text is "enable". For example
	 * "a,enable,b,disable,..." sets slot 0 true and slot 1 false. The result is slot 1; with fewer
	 * than 10 fields the index error is caught and false is returned, and the slots already
	 * written keep their new values.
	 */
	private boolean checkLicense(DeviceInfo host) {
		String[] licensename = host.getDeviceLicense().split("[,]");
		int cnt = 0;
		try {

			for (int i = 1; i < 10; i += 2) {
				licenselist[cnt] = licensename[i].equals("enable");

				Log.d(TAG, "licenselist[" + cnt + "] = " + licenselist[cnt]);
				cnt++;
			}

			return licenselist[1];


		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

		return false;
	}

	/**
	 * Reads at most four entries from the device's 5G license list into licenselist[0..3], true
	 * when an entry equals "enabled"; slot 4 is untouched. With three entries only slots 0 to 2
	 * change and the rest keep earlier values. gssLicense takes slot 1, and the result is slot 0.
	 */
	private boolean checkLicense5G(DeviceInfo host) {

		ArrayList<String> swLicenses = host.getDevice5GLicense();
		int nTotalCnt = 4;

		if (swLicenses.size() != 4) {
			Log.d(TAG, "license size = " + swLicenses.size());

			if (swLicenses.size() > 4) {
				nTotalCnt = 4;
			} else {
				nTotalCnt = swLicenses.size();
			}
		}
		Log.d(TAG, "licenselist total count = " + nTotalCnt);

		int cnt = 0;
		try {
			for (int i = 0; i < nTotalCnt; i++) {
				licenselist[cnt] = swLicenses.get(i).equals("enabled");
				Log.d(TAG, "licenselist[" + cnt + "] = " + licenselist[cnt]);
				cnt++;
			}

			gssLicense = String.valueOf(licenselist[1]);

			return licenselist[0];

		} catch (Exception e) {
			// If reading fails after slot 0 is already true, that true is still returned.
			if (licenselist[0]) {
				return licenselist[0];
			}

			Log.d(TAG, e.toString());
		}

		return false;
	}
	/**
	 * Same reading as checkLicense5G, applied to an ONA device.
	 */
	private boolean checkLicenseONA(DeviceInfo host) {

		ArrayList<String> swLicenses = host.getDevice5GLicense();
		int nTotalCnt = 4;

		if (swLicenses.size() != 4) {
			Log.d(TAG, "license size = " + swLicenses.size());

			if (swLicenses.size() > 4) {
				nTotalCnt = 4;
			} else {
				nTotalCnt = swLicenses.size();
			}
		}
		Log.d(TAG, "licenselist total count = " + nTotalCnt);

		int cnt = 0;
		try {
			for (int i = 0; i < nTotalCnt; i++) {
				licenselist[cnt] = swLicenses.get(i).equals("enabled");
				Log.d(TAG, "licenselist[" + cnt + "] = " + licenselist[cnt]);
				cnt++;
			}

			gssLicense = String.valueOf(licenselist[1]);

			return licenselist[0];

		} catch (Exception e) {
			if (licenselist[0]) {
				return licenselist[0];
			}
			Log.d(TAG, "licenselist exc " + nTotalCnt);
			Log.d(TAG, e.toString());
		}

		return false;
	}

	/**
	 * Joins the first three option strings, each stripped of CRLF, with commas and appends them to
	 * ca5GOptions; ["A\r\n", "B", "C"] adds "A,B,C". Fewer than three entries throw, the text
	 * added so far stays, and false is returned.
	 */
	private boolean checkRFOptions5G(DeviceInfo host) {
		ArrayList<String> rfOptions = host.getDevice5GOption();

		try {
			for (int i = 0; i < 3; i++) {
				Log.d(TAG, "checkRfOptions5G Rf options = " + rfOptions.get(i) +" / " + i );

				if (i != 2) {
					ca5GOptions = ca5GOptions + rfOptions.get(i).replaceAll("\r\n", "") + ",";
				} else {
					ca5GOptions = ca5GOptions + rfOptions.get(i).replaceAll("\r\n", "");
				}
			}
		}catch (Exception e) {
			Log.d(TAG, e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Compares the version in the server file name with the local "1.6.4". The name is split on
	 * dots and fields 1, 2 and 3 are compared with local fields 0, 1 and 2, since field 0 is a
	 * prefix. For "app.1.6.5.apk" the result is 1=1, 6=6, then 5>4, so true. A lower field sets
	 * isLatestVersionSftp and returns false; equal versions also end as latest.
	 */
	private boolean checkNewVersionFunc(String serverFilename) {
		try {
			String server_version = serverFilename;
			String[] Server_ver = server_version.split("[.]");
			for(int d=0; d<Server_ver.length;d++) {
				Log.d(TAG, "Server_ver[" + d + "] = " + Server_ver[d]);
			}

			String versionName = "1.6.4";

			String[] Tablet_ver = versionName.split("[.]");
			for(int d=0; d<Tablet_ver.length;d++) {
				Log.d(TAG, "Tablet_ver[" + d + "] = " + Tablet_ver[d]);
			}

			if (Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0])) {
				return true;
			} else if (Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])) {
				isLatestVersionSftp = true;
				return false;
			}

			if (Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1])) {
				return true;
			} else if (Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])) {
				isLatestVersionSftp = true;
				return false;
			}

			if (Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2])) {
				return true;
			} else if (Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])) {
				isLatestVersionSftp = true;
				return false;
			}


			// beta version
			if (Server_ver.length > 5) {

				Log.d(TAG, "For QA Release");
				Log.d(TAG, "Server version = " + server_version);
				Log.d(TAG, "Tablet version = " + versionName);

				int betaver = 0;
				if (Tablet_ver.length > 3) {
					betaver = Integer.parseInt(Tablet_ver[3]);
				}

				Log.d(TAG, "Tablet betaver = " + betaver);

				if (Integer.parseInt(Server_ver[4]) > betaver) {
					return true;
				}

			}

		} catch (Exception e) {
			e.getStackTrace();
			return false;
		}

		isLatestVersionSftp = true;
		return false;
	}

	/**
	 * Forwards messages to remote_handleMessage as long as the activity has not been collected.
	 */
	@SuppressLint("HandlerLeak")
	static class RemoteHandler extends Handler {
		private final WeakReference<EagleEyeMain> mActivity;

		RemoteHandler(EagleEyeMain activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			EagleEyeMain activity = mActivity.get();
			if (activity != null) {
				activity.remote_handleMessage(msg);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	static class DownloadCompleteHandler extends Handler {
		private final WeakReference<EagleEyeMain> mActivity;

		DownloadCompleteHandler(EagleEyeMain activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			EagleEyeMain activity = mActivity.get();
			if (activity != null) {
				activity.download_handleMessage(msg);
			}
		}
	}

	/**
	 * Message 0 arrives once the polling thread sees the SFTP session connected. It starts listing
	 * the update folder, then sleeps two seconds on the handling thread before closing the update
	 * check dialog.
	 */
	private void remote_handleMessage(Message inputMessage) {
		switch(inputMessage.what) {

			case 0:
				Log.d(TAG, "handler session connected = "+mSessionController.getSessionConnected());
				if(mSessionController.getSessionConnected())
				{
					showRemoteFiles("/upgrade/Eagleeye/");

					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						e.toString();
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

	/**
	 * Sent through downHandler, which sftp_connect gives to the session controller; when it
	 * reports the download complete, the file named in mTargetFile is installed from the APK
	 * folder.
	 */
	private void download_handleMessage(Message inputMessage) {
		switch (inputMessage.what) {
			case 0:
				Log.d(TAG, "handler session download completed");
				if (mSessionController.getFileDownloadComplete()) {
					Log.d(TAG, "sftp downloaded file = "+mTargetFile);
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
	 * Only the Wi-Fi network is checked here, so mobile data alone returns false.
	 */
	public boolean checkMobileInternetConn() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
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

	public void showWifiConnectionDialog(){
		new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("Wi-Fi OFF...")
				.setMessage("Do you want to go to Wi-Fi settings?")
				.setIcon(R.mipmap.ic_launcher)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}

	/**
	 * Copies an asset path into TARGET_BASE_PATH recursively. A path whose listing is empty is
	 * treated as a file; otherwise the folder is created and each child is copied as path + "/" +
	 * name, so "eagleeye_help/x.pdf" lands at TARGET_BASE_PATH + "eagleeye_help/x.pdf".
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
				// mkdirs returns false when the folder already exists, so this log line also
				// appears on a normal repeat copy.
				if ( !dir.mkdirs() ) {
					Log.i(TAG, "could not create dir "+fullPath);
				}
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
	 * Streams one asset to the same relative path under the target folder in 1 KB blocks; any
	 * error is logged and the partly written file stays.
	 */
	private void copyFile(String TARGET_BASE_PATH, String filename) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		String newFileName = null;
		try {
			Log.i("tag", "copyFile() "+filename);
			in = assetManager.open(filename);
			newFileName = TARGET_BASE_PATH + filename;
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
	 * Shows a blocking dialog while the help assets are copied on a background thread, then opens
	 * the PDF; the viewer opens even when the copy failed.
	 */
	private class DownloadFileAsync extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(EagleEyeMain.this);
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

				copyFileOrDir(TARGET_BASE_PATH, assets_path);
			} catch (Exception e) {
				e.getStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			mProgressDialog.dismiss();
			showHelpOnBrowser();
		}
	}

	private void getScreenDimensions() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
		screen_width = size.x;
		screen_height = size.y;

		Log.d(TAG, "resolution width = " + screen_width + " / height = " + screen_height);
	}

	/**
	 * Only REQUEST_WRITE_PERMISSION is handled, with a toast when the first permission was
	 * granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch(requestCode) {
			case REQUEST_WRITE_PERMISSION:
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
					Toast.makeText(this, "Permission granted", Toast.LENGTH_LONG).show();
		}
	}

	@TargetApi(23)
	private void requestPermission() {

		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);

	}

	/**
	 * Returns true when WRITE_EXTERNAL_STORAGE is not granted.
	 */
	@TargetApi(23)
	private boolean canReadWriteExternal() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * FTP update download: it takes the third entry of the server listing, deletes any local copy,
	 * downloads it into the APK folder while reporting progress in kilobytes, and passes the name
	 * to installAPK when done.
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

			dialog.setMessage(EagleEyeMain.this.getResources().getString(R.string.about_update_downloading));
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
				// The third entry of the listing is used as the update file; a listing with fewer
				// entries ends the task with null.
				targetFile = files[2];

			}catch(Exception e){
				e.getStackTrace();
				return null;
			}

			String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
			File apkfile = new File(TARGETPATH + targetFile.getName());
			Log.d("FTPTask", "apkfile = " + apkfile.toString());
			if (apkfile.exists()) {
				Log.d("FTPTask", "apkfile exists >> delete file");
				apkfile.delete();
			}

			// Sizes are shown in units of 1000 bytes, so a 5,250,000-byte file gives a maximum of
			// 5250, and the copy listener reports the same units.
			int maxsize = (int) (targetFile.getSize() / 1000);
			Log.d("FTPTask", "maxsize = " + maxsize);
			dialog.setMax(maxsize);

			CopyStreamAdapter streamListener = new CopyStreamAdapter() {
				@Override
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
					int ressize = (int) (totalBytesTransferred / 1000);
					Log.d("FTPTask", "percent = " + ressize);
					publishProgress(ressize);
				}
			};

			ftp.ftpClient.setCopyStreamListener(streamListener);

			try {
				if (ftp.DownloadContents(targetFile)) {
					return targetFile.getName();
				}
			}catch(Exception e){
				Toast.makeText(mContext, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
				return null;
			}

			Log.d("FTPTask", "FTP File list complete = " + files.length);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			dialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String strs) {
			super.onPostExecute(strs);
			Log.v("FTPTask", "FTP connection complete");
			Log.v("FTPTask", "strs = " + strs);

			// A null name from a failed download still reaches installAPK, which finds no file and
			// shows the download-failed toast.
			installAPK(strs);

			dialog.dismiss();
		}
	}

	private void installAPK(String filename) {

		Log.v("FTPTask", "installAPK > filename = " + filename);

		String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
		File apkfile = new File(TARGETPATH + filename);

		if(!apkfile.exists()){
			Log.v("FTPTask", "apkfile is not exist");
			Toast.makeText(mContext, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(mContext, "soltetec.viavi.com.soltetec.provider", apkfile);
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			intent.setData(apkUri);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			//permission is needed to install from Android O on
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls()) {
				callInstallProcess(apkfile.toString(), INSTALL_PACKAGES_REQUESTCODE);
			}
		} else {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			startActivity(installIntent);
		}

		//Store Settings
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = SP.edit();
		editor.putBoolean("update_avail", false);
		editor.commit();
	}

	/**
	 * Takes a full path instead of a name relative to the APK folder, and sets "update_avail" to
	 * true after starting the install.
	 */
	public  static void installAPKTo(Context context, String filename) {

		Log.v("FTPTask", "installAPKTo > filename = " + filename);

		String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
		File apkfile = new File(filename);

		Log.d("APKinstall", "install filename = " + filename);

		if(!apkfile.exists()){
			Log.v("APKinstall", "apkfile is not exist");
			Toast.makeText(context, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(context, "soltetec.viavi.com.soltetec.provider", apkfile);
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			intent.setData(apkUri);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.d("APKInstall", "installer = " + context.getPackageManager().canRequestPackageInstalls());
			//permission is needed to install from Android O on
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls()) {
				callInstallProcess(context, apkfile.toString(), INSTALL_PACKAGES_REQUESTCODE);
			}
		} else {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			context.startActivity(installIntent);
		}

		//Store Settings
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = SP.edit();
		editor.putBoolean("update_avail", true);
		editor.commit();

	}

	/**
	 * Starts the system installer for the APK through the fixed FileProvider authority; a new task
	 * flag lets a non-activity context start it, and failures are only logged.
	 */
	public static void callInstallProcess(Context context, String filename, int request_code) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			File apkfile = new File(filename);
			Uri apkUri = FileProvider.getUriForFile(context, "soltetec.viavi.com.soltetec.provider", apkfile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.d("Main", e.toString());
		}
	}

	public void callInstallProcess(String filename, int request_code) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			File apkfile = new File(filename);
			Uri apkUri = FileProvider.getUriForFile(mContext, "soltetec.viavi.com.soltetec.provider", apkfile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Attach requests permission for the device, and the answer arrives later as
	 * ACTION_USB_PERMISSION. A grant switches the screen to USB and applies the target again; a
	 * denial only clears isUSBPermission.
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
				synchronized (this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							Log.d(TAG,"permission OK. "+ device);

							isUSBPermission = true;
							isUSBCableConnected = true;


							conType = "usb";
							setContype();
							setTargettype();

						}
					} else {
						isUSBPermission = false;

						Toast.makeText(mContext, "Permission denied for USB device",  Toast.LENGTH_SHORT).show();
						Log.d(TAG, "permission denied for device " + device );
					}
				}
			}
		}
	};

	/**
	 * Loops without exit and calls installAPK with mRootFile's name each time the session's SFTP
	 * controller reports a finished download.
	 */
	private Runnable installAPKRun = new Runnable() {
		@Override
		public void run() {

			while (true) {
				Log.d(TAG, "session check install apk");
				if(mSessionController.getSftpController().getDownloadComplete())
				{
					Log.d(TAG, "install APK = " + mRootFile.getName());
					installAPK(mRootFile.getName());
				}
			}
		}
	};

	/**
	 * Fires 10 seconds after checkStartUpdate; if the check has not finished, it marks it done,
	 * which also stops the polling thread, closes the dialog and reports failure.
	 */
	Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			if (msg.what == TIME_OUT) {
				if (!m_updateChecked) {
					m_updateChecked = true;
					updateCheckDialog.dismiss();
					mSound.PlaySound(0, 2);
					Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Handles the message sent after sftp_connect by starting a thread that checks the session
	 * every 3 seconds. The thread stops when the update check is marked done, or when the session
	 * connects, in which case it asks remoteHandler to list the remote files.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(3000);
							if (m_updateChecked) {
								break;
							}
							if(mSessionController.getSessionConnected())
							{
								Log.d(TAG, "session connected 1");
								//get file list
								remoteHandler.sendEmptyMessage(0);
								break;
							} else {
								Log.d(TAG, "sesson not connected 1");
							}
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		}
	};
	/**
	 * Starts the SFTP update check: it shows the blocking dialog, arms the 10-second timeout and
	 * connects on a worker thread, then hands off to handler. m_updateChecked is cleared after the
	 * timeout is queued, which only matters if the timeout could run in between.
	 */
	private void checkStartUpdate() {

		updateCheckDialog = new ProgressDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) ;
		updateCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		updateCheckDialog.setCancelable(false);
		updateCheckDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));

		updateCheckDialog.show();

		mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10000);
		m_updateChecked = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				//Check sftp
				sftp_connect();
				handler.sendEmptyMessage(0);

			}
		}).start();
	}

	/**
	 * Builds the login from SFTPUtill and uses port 22. The session controller is created once and
	 * reused; every call updates the login, sets the download handler and connects again, and the
	 * path is set to an empty string. mRootFile is set only when the controller is first created.
	 */
	private void sftp_connect() {
		SFTPUtill sftp = new SFTPUtill("/upgrade/Eagleeye/");
		mSUI = new SessionUserInfo(sftp.user, sftp.host, sftp.password, 22);
		if (mSessionController == null) {
			mSessionController = SessionController.getSessionController();
			Log.d(TAG, "sftp session " + sftp.user + " / "+ sftp.host + " / ");
			mSessionController.setUserInfo(mSUI);
			mSessionController.setHanlder(downHandler);
			mSessionController.connect();
			mRootFile = Environment.getExternalStorageDirectory();

		} else {
			mSessionController.setUserInfo(mSUI);
			mSessionController.setHanlder(downHandler);
			mSessionController.connect();
		}
		// as we do not insist a certain path, we set the default directory as root of user
		mSessionController.setPath("");
	}

	/**
	 * Lists the remote folder through the session. When the listing comes back, the first entry
	 * becomes mTargetFile, its version is compared, the check is marked done and the user is
	 * offered the download or told there is none. Listing errors only close the progress dialog.
	 */
	private void showRemoteFiles(String path)
	{
		// get remote file entries
		final ProgressDialog progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) ;
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);

		// A one-element array so the anonymous callback can store its result.
		final Boolean[] bRet = {false};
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
				public void onTaskFinished(Vector<LsEntry> lsEntries) {

					files = lsEntries;
					Log.d(TAG, "sftp remote files = "+files.size());

					progressDialog.dismiss();

					String tmpFile = "";
					if (files != null) {
						Log.d(TAG,"session sftp file list = "+files.get(0));
						Log.d(TAG,"session sftp file list = "+files.get(1));
						tmpFile = files.get(0).getFilename();
						mTargetFile = tmpFile;

						files.get(0).getAttrs().getSize();
						Log.d(TAG,"session sftp file name  = "+tmpFile);
					}

					Log.d(TAG, "session sftp check file = "+mTargetFile);
					bRet[0] = checkNewVersionFunc(mTargetFile);
					Log.d(TAG, "session sftp check new version ready!! = " + bRet[0]);

					// Marking the check done here keeps the pending timeout from reporting a
					// failure after a result has already been shown.
					m_updateChecked = true;

					if (bRet[0] == true) { //call popup

						checkInstallFile(bRet[0]);

					} else {
						iv_main_update.setImageResource(R.drawable.btn_main_updatecheck);
						tv_update.setText(R.string.main_check_update);
						if (isLatestVersionSftp) {
							Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
						}
					}

				}
			}, path);
		} catch (JSchException j) {
			Log.e(TAG, "ShowRemoteFiles exception " + j.getMessage());
			progressDialog.dismiss();
		} catch (SftpException s) {
			Log.e(TAG, "ShowRemoteFiles exception " + s.getMessage());
			progressDialog.dismiss();
		}
	}

	/**
	 * Saves whether an update exists and the last check date, written with the pattern
	 * "yyyy/MM/dd" after a prefix string. On true it changes the update button and asks whether to
	 * download now; on false it shows either the up-to-date or the check-failed toast.
	 */
	private void checkInstallFile(boolean result) {

		//Store Settings
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = SP.edit();
		editor.putBoolean("update_avail", result);
		editor.commit();

		//Store Last Update Date Time and Display
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());

		tv_about_lastupdate.setText(strDate);
		editor.putString("lastupdate", strDate);
		editor.commit();

		if (result == false) {
			iv_main_update.setImageResource(R.drawable.btn_main_updatecheck);

			tv_update.setText(R.string.main_check_update);

			if (isLatestVersionSftp) {
				Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
			}
		} else {
			iv_main_update.setImageResource(R.drawable.btn_main_updateavailable);

			tv_update.setText(R.string.main_update_available);

			AlertDialog alertbox = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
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

	/**
	 * Integer division by 1000 runs before rounding, so the result has no fraction: 2,345,678
	 * gives 2345.0.
	 */
	private double getRound(long value) {
		long lvalue = value / 1000;

		return Math.round(lvalue * 100.0) / 100.0;
	}

	/**
	 * Shows a horizontal progress dialog and asks the session to download the first remote file
	 * into the APK folder, making the folder first if it is missing. If no listing exists, both
	 * names stay empty strings. Completion is reported separately through downHandler.
	 */
	private void sftp_downloadFile()
	{
		SftpProgressDialog fileUploadProgressDialog = null;
		String fout = "";

		if (mSessionController != null) {

			boolean bRet = false;

			fileUploadProgressDialog = new SftpProgressDialog(this, ProgressDialog.STYLE_SPINNER);
			fileUploadProgressDialog.setIndeterminate(false);
			fileUploadProgressDialog.setMessage(getResources().getString(R.string.about_update_downloading));
			fileUploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			fileUploadProgressDialog.show();

			String name = "";

			try {

				if (files != null) {
					name = files.get(0).getFilename();
					Log.d(TAG, "session remote file name = " + name);
					String rname = "/upgrade/Eagleeye/" + "upgrade_test/" + name;
					Log.d(TAG, "session remote file rname = " + rname);

					File dir = new File(EagleeyeUtils.PATH_EAGLE_APK);
					if (dir.exists() == false) {
						Log.e(TAG, "error = " + dir.getPath());
						dir.mkdir();
					}

					fout = EagleeyeUtils.PATH_EAGLE_APK + name;
					Log.d(TAG, "session local file name = " + fout);
				}

				bRet = mSessionController.downloadFile(name, fout, fileUploadProgressDialog);
				Log.d(TAG, "session sftp_download2 = " + bRet);

			} catch (JSchException je) {
				Log.d(TAG, "JschException " + je.getMessage());
			} catch (SftpException se) {
				Log.d(TAG, "SftpException " + se.getMessage());
			}
		}

	}



	private class CheckNewVersionSFTP extends AsyncTask<Void, Integer, Boolean> {
		SftpProgressDialog sftpprogressDialog = new SftpProgressDialog(EagleEyeMain.this, ProgressDialog.STYLE_SPINNER);
		/**
		 * This TIME_OUT hides the activity's field of the same name, so the nested handler reacts
		 * to code 10 queued 12 seconds ahead.
		 */
		int TIME_OUT = 10;
		boolean isChecked = false;
		boolean isLatestVersion = false;
		String targetFile;
		AlertDialog alertbox;

		Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				if (msg.what == TIME_OUT && !isChecked) {
					mSound.PlaySound(0, 2);
					Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};

		@Override
		protected void onPreExecute() {
			mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 12000);
			isChecked = false;
			Log.d(TAG,"CheckNewVersion onPreExecute~");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String tmpFile = "";
				if (files != null) {
					Log.d(TAG,"session sftp file list = "+files.get(0));
					tmpFile = files.get(0).getFilename();
					Log.d(TAG,"session sftp file name  = "+tmpFile);
					mTargetFile = tmpFile;
				}

				isChecked = true;
				// result is fixed at false here, so this task always records no update and takes
				// the no-update branch.
				boolean result = false;

				//Store Settings
				SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = SP.edit();
				editor.putBoolean("update_avail", result);
				editor.commit();

				//Store Last Update Date Time and Display
				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());

				tv_about_lastupdate.setText(strDate);
				editor.putString("lastupdate", strDate);
				editor.commit();

				if (result == false) {
					iv_main_update.setImageResource(R.drawable.btn_main_updatecheck);

					tv_update.setText(R.string.main_check_update);

					if (isLatestVersion) {
						Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
					}
					return false;
				} else {
					iv_main_update.setImageResource(R.drawable.btn_main_updateavailable);

					tv_update.setText(R.string.main_update_available);

					alertbox = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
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

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG,"CheckNewVersion onPostExecute~");
			super.onPostExecute(result);
		}
	}

	/**
	 * FTP version of the update check: it lists the server folder in the background, compares the
	 * third entry's version, then stores the outcome and offers DownloadApplication when newer.
	 */
	private class CheckNewVersion extends AsyncTask<Void, Integer, Boolean> {
		ProgressDialog asyncDialog = new ProgressDialog(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT) ;
		int TIME_OUT = 10;
		boolean isChecked = false;
		boolean isLatestVersion = false;
		FTPUtill ftp;
		FTPFile targetFile;
		AlertDialog alertbox;

		Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()){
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

			mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10000);
			isChecked = false;
			Log.d(TAG,"CheckNewVersion onPreExecute~");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				Log.d(TAG,"CheckNewVersion doInBackground~");
				if(ftp != null){
					ftp.disconnect();
					ftp = null;
				}

				ftp = new FTPUtill("/upgrade/Eagleeye/");
				ftp.connect();
				ftp.login();
				ftp.cd();
				FTPFile[] files = ftp.list();
				// A listing with fewer than three entries throws here and ends in the catch, so
				// the task returns false.
				if(files != null)
					targetFile = files[2];

				ftp.logout();
				ftp.disconnect();

				if(checkNewVersion(targetFile.getName()))
					return true;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;

		}

		/**
		 * Same comparison as checkNewVersionFunc, but it sets this task's own isLatestVersion.
		 */
		private boolean checkNewVersion(String serverFilename) {
			try {
				String server_version = serverFilename;
				String[] Server_ver = server_version.split("[.]");
				for(int d=0; d<Server_ver.length;d++) {
					Log.d(TAG, "Server_ver[" + d + "] = " + Server_ver[d]);
				}

				String versionName = "1.6.4";

				String[] Tablet_ver = versionName.split("[.]");
				for(int d=0; d<Tablet_ver.length;d++) {
					Log.d(TAG, "Tablet_ver[" + d + "] = " + Tablet_ver[d]);
				}

				if (Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0])) {
					return true;
				} else if (Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])) {
					isLatestVersion = true;
					return false;
				}

				if (Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1])) {
					return true;
				} else if (Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])) {
					isLatestVersion = true;
					return false;
				}

				if (Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2])) {
					return true;
				} else if (Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])) {
					isLatestVersion = true;
					return false;
				}

				// beta version
				if (Server_ver.length > 5) {

					Log.d(TAG, "For QA Release");
					Log.d(TAG, "Server version = " + server_version);
					Log.d(TAG, "Tablet version = " + versionName);

					int betaver = 0;
					if (Tablet_ver.length > 3) {
						betaver = Integer.parseInt(Tablet_ver[3]);
					}

					Log.d(TAG, "Tablet betaver = " + betaver);

					if (Integer.parseInt(Server_ver[4]) > betaver) {
						return true;
					}

				}

			} catch (Exception e) {
				e.getStackTrace();
				return false;
			}

			isLatestVersion = true;
			return false;
		}

		/**
		 * Marks the check done so the task's timeout does nothing, saves the result and the check
		 * date, and updates the button; a true result offers to download through
		 * DownloadApplication.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG,"CheckNewVersion onPostExecute~");
			asyncDialog.dismiss();
			isChecked = true;

			//Store Settings
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = SP.edit();
			editor.putBoolean("update_avail", result);
			editor.commit();

			//Store Last Update Date Time and Display
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			String strDate = getResources().getString(R.string.about_update_lastcheckon) + sdf.format(c.getTime());

			tv_about_lastupdate.setText(strDate);
			editor.putString("lastupdate", strDate);
			editor.commit();

			if (result == false) {
				iv_main_update.setImageResource(R.drawable.btn_main_updatecheck);

				tv_update.setText(R.string.main_check_update);

				if (isLatestVersion) {
					Toast.makeText(mContext, R.string.about_update_isLastest, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.main_toast_checkupdate_fail, Toast.LENGTH_LONG).show();
				}
			} else {
				iv_main_update.setImageResource(R.drawable.btn_main_updateavailable);

				tv_update.setText(R.string.main_update_available);

				alertbox = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(R.string.about_update_newversionAvail)
						.setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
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
	}

	/**
	 * Installed as the default handler in onCreate. It writes the exception, its stack trace and
	 * the cause's trace into a report string, then ends the process; the handler saved from before
	 * is not called.
	 */
	public class TopExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		private Thread.UncaughtExceptionHandler defaultUEH;
		private Activity                            app = null;

		public TopExceptionHandler(Activity app)
		{
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
			this.app        = app;
		}

		public void uncaughtException(Thread t, Throwable e)
		{
			StackTraceElement[] arr = e.getStackTrace();

			String report = e.toString() + "\n\n";
			report += "--------- Stack trace ---------\n\n";
			for (int i=0; i<arr.length; i++)
				report += "    "+arr[i].toString()+"\n";
			report += "-------------------------------\n\n";

			// If the exception was thrown in a background thread inside
			// AsyncTask, then the actual exception can be found with getCause
			report += "---------   Cause   --------- \n\n";
			Throwable cause = e.getCause();
			if (cause != null)
			{
				report += cause.toString() + "\n\n";
				arr = cause.getStackTrace();
				for (int i=0; i<arr.length; i++)
					report += "    "+arr[i].toString()+"\n";
			}
			report += "-------------------------------\n\n";

			// Killing the process skips the platform's crash dialog; exit code 10 is only reached
			// if the kill has not yet taken effect.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}

	}
}
