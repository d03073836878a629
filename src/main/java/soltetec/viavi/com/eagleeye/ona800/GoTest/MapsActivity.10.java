package soltetec.viavi.com.eagleeye.ona800.GoTest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.SupportMapFragment;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.ona800.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import soltetec.viavi.com.eagleeye.ona800.Maps.OsmMapView;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;

public class MapsActivity extends FragmentActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/*-------------------------------Variables-------------------------------*/
	private final Context mContext = this;

	private ProgressDialog mConnectDialog;
	private ProgressDialog spectrumSetupDialog;
	private AlertDialog mUsbConnectLostDialog = null;

	private boolean mStatusConnected = false;
	private boolean mStatusSpectrumSetupApplied = false;
	private boolean mAlarmOnOff_map = false;
	private boolean mStatusLeavingScreen = false;		// set while this screen is being left, e.g. for the spectrum control

	private boolean mStatusMiniSpectrumFolded = false;

	private boolean mIsClearanceMode = false;
	private boolean mIsTagsMode = false;

	private IMap mMap;    // IMap interface interact with diff. type of maps. Create google map/OSM map

	private MapView oMapVIew = null;

	private RelativeLayout rl_map_rootview;        // Used for take screenshots

	private boolean mStatusSpectroFull = false;    // passed to the map snapshot together with the spectro bitmap

	private ImageView iv_bottomInfo_freq;
	private ViewFlipper mapviewFlipper;

	private MockLocationProvider mMockProvider;

	private String mInstrumentIp = null;
	private int mInstrumentPort = 5600;

	private SoundEffect mSound;
	private int mMapType = 0;		// Used mainly to get current map type (0 = Google map)
	private int mMainViewType = 1;

	/**
	 * Reset to 3 on every successful connect.
	 */
	private int mConnectTimeoutRetriesLeft = 3;
	private Timer mChartTimer;

	// stores state of whether RAN tags is enabled in this instance of MapsActivity.
	private String mInstrumentSelectRanTags = "";
	private String mGatedSweepMode = "1";

	private ChartService_spectrum mSpectrumChartService;

	private final Handler chartHandler = new ActivityHandler<>(this, MapsActivity.DISPATCH_CHART);
	private final Handler traceHandler = new ActivityHandler<>(this, MapsActivity.DISPATCH_TRACE);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private String mInstrumentConnectionType;

	private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
		@Override
		public boolean isNetwork() {
			return mInstrumentConnectionType.equals("wifi");
		}
	});

	private final Handler mHandler_connectTimeout = new ActivityHandler<>(this, MapsActivity.DISPATCH_CONNECT_TIMEOUT);
	private final Handler mHandler_showConlost = new ActivityHandler<>(this, MapsActivity.DISPATCH_CONNECTION_LOST);

	/**
	 * push a mock location to the provider, logging a refused push
	 * (SecurityException) instead of letting it crash the screen
	 */
	private void pushMockLocation(double lat, double lon) {
		try {
			mMockProvider.pushLocation(lat, lon);
		} catch (SecurityException e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "mock location push refused", e);
		}
	}

	/*----------------------------Start Listening----------------------------*/
	private void trace_handleMessage(Message msg) {
		// Only message codes 0, 1, 2 and 5 are handled. Anything else is ignored.
		switch (msg.what) {
			case 1:     // trace data
				onTraceReceived(msg.obj);
				break;

			case 0:     // instrument connected
				onInstrumentConnected();
				break;

			case 2:     // instrument disconnected
				onInstrumentDisconnected();
				break;

			// battery charge percent string
			case 5:
				String batteryReply = (String) msg.obj;
				// A malformed battery reply is logged instead of breaking message handling.
				try {
					updateBatteryStatus(batteryReply);
				} catch (Exception e) {
					Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not update the battery readout", e);
				}
				break;

			default:
				// we're not using a message type that is received here
				break;
		}
	}

	/**
	 * the connect timer fired while the connect dialog is still showing:
	 * for a wifi connection either retry the setup or, once the retries
	 * are used up, tell the tester and show the connection lost dialog
	 */
	private void onConnectTimedOut() {
		// The delayed timeout message is not withdrawn when the connection comes up, and the
		// connect dialog is cancelable. A late or stale firing therefore has to find the dialog
		// still showing and the screen still disconnected before it does anything.
		if (mStatusConnected || mConnectDialog == null || !mConnectDialog.isShowing()) {
			return;
		}
		mConnectDialog.dismiss();

		// For USB the timeout only closes the dialog; retries and the give-up path are wifi only.
		if (!mInstrumentConnectionType.equals("wifi")) {
			return;
		}

		// The counter only goes down in reconnectAfterConnectionLost and is reset to 3 on every
		// successful connect. Starting from 3, this give-up branch is reached only after the
		// fourth decrement takes it to -1. Until then a timeout retries the setup.
		if (mConnectTimeoutRetriesLeft < 0) {
			Toast.makeText(mContext, R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
			showConnectionLostDialog();
		} else {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "connect timed out, retrying, retries left = " + mConnectTimeoutRetriesLeft);
			mHandler_showConlost.sendEmptyMessage(1);
			request_SpectrumSetup();
		}
	}

	private void autoSaveAndFinish() {
		// The snapshot captures the live root view, so it has to happen before finishAndRemoveTask
		// tears the screen down.
		mExporter.saveAutomatic();

		if (mIsClearanceMode) {
			mMap.snapshot_sc(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true);
		} else {
			mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true, mStatusSpectroFull);
		}

		// The screen reports RESULT_CANCELED with its original intent even after the automatic
		// save.
		setResult(Activity.RESULT_CANCELED, getIntent());
		finishAndRemoveTask();
	}

	// Count one retry, close the previous connection and run the connection setup again.
	private void reconnectAfterConnectionLost() {
		Toast.makeText(this, R.string.mapsactivity_dialog_devNotRes_reconnect, Toast.LENGTH_LONG).show();

		// The retry is counted before the setup runs again, so a following timeout sees the
		// reduced count.
		mConnectTimeoutRetriesLeft--;
		mInstrument.close();   // close the previous connection

		request_SpectrumSetup();
	}

	/**
	 * the instrument connection came up: that's the connect dialog and the
	 * usb connection lost dialog going away, the bottom bar spectrum icon
	 * lighting up, and the chart schedule getting armed
	 */
	private void onInstrumentConnected() {
		// The previous Timer is cancelled first, so a repeated connected message doesn't leave two
		// schedules feeding the chart. A cancelled Timer can't be rescheduled, so a new one is
		// created each time.
		stopChartSchedule();
		boolean isNetwork = mInstrumentConnectionType.equals("wifi");

		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		// Wifi uses a 10 ms delay and a 100 ms period, about 10 chart ticks a second. USB uses a
		// 30 ms delay and an 80 ms period, 12.5 ticks a second.
		startChartSchedule(isNetwork ? 10L : 30L, isNetwork ? 100L : 80L);

		iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);
		mStatusConnected = true;
		mConnectTimeoutRetriesLeft = 3;

		// update the mutable alarm status
		mSound.setAlarmEnable(mAlarmOnOff_map);
		mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);
	}

	/**
	 * the instrument went away: drop back to the inactive icon, stop the
	 * chart schedule, and tell the user their connection is gone
	 */
	private void onInstrumentDisconnected() {
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_freq_inactive);
		mStatusConnected = false;
		stopChartSchedule();
		mInstrument.close();
		showConnectionLostDialog();
		// update the mutable alarm status
		mSpectrumChartService.setAlarmOnOff(false);
	}

	private void startChartSchedule(long delay, long period) {
		mChartTimer = new Timer();
		mChartTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's background thread, so it only hands a tick to
				// chartHandler instead of touching the views.
				chartHandler.sendMessage(chartHandler.obtainMessage());
			}
		}, delay, period);
	}

	private void stopChartSchedule() {
		if (mChartTimer != null) {
			mChartTimer.cancel();
			mChartTimer = null;
		}
	}

	/**
	 * Dialogs may be null or already gone. Any exception from dismiss is logged, so callers can
	 * dismiss freely during teardown.
	 */
	private static void dismissConnectDialog(Dialog dialog, String what) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not dismiss the " + what + " dialog", e);
		}
	}

	/**
	 * The device has lost its connection to the phone / app.
	 * Update the UI accordingly and prompt the user to reconnect.
	 */
	public void showConnectionLostDialog() {
		// No lost prompt while the screen is being left, or while the connect dialog is up, since
		// its timeout decides what happens then.
		if (mStatusLeavingScreen) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "connection lost dialog skipped : spectrum control is open");
			return;
		}
		if (mConnectDialog != null && mConnectDialog.isShowing()) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "skipped, device connect dialog is showing");
			return;
		}
		mStatusConnected = false;
		mSound.PlaySound(1, 5);
		if (mInstrumentConnectionType.equals("wifi")) {
			// Message 0 is the wifi lost prompt and 2 the USB one, matching the codes used by the
			// connect paths.
			mHandler_showConlost.sendEmptyMessage(0);
		} else {
			mHandler_showConlost.sendEmptyMessage(2);
		}
	}

	private void showDeviceNotRespondingDialog() {
		try {
			new AlertDialog.Builder(mContext, 5)
					.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
					.setCancelable(false)
					.setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
					.setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Yes - save automatically and leave the screen
							autoSaveAndFinish();
						}
					})
					.setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry - Re-establish the connection with the JD device
							mInstrument.close();
							request_SpectrumSetup();    // run through the connection steps again and test the connection
						}
					})
					.setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No, null)
					.show();
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not show the device-not-responding dialog", e);
		}
	}

	// Shown when the USB connection to the instrument is lost.
	private void showUsbConnectionLostDialog() {
		// The old USB dialog is dismissed before the field is overwritten, so it isn't left on
		// screen untracked.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb connection lost");

		mUsbConnectLostDialog = new AlertDialog.Builder(mContext, 5)
				.setTitle(R.string.mapsactivity_dialog_devNotRes_title).setCancelable(false)
				.setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// OK only marks the screen disconnected. Reconnecting is left to the other
						// prompts.
						mStatusConnected = false;       // Let app know it is not connected.
					}
				}).show();
	}

	// --------------------------------------------------Connection
	// setup-----------------------------------------------
	private void request_SpectrumSetup() {
		// Every dialog and the chart schedule are cleared before fresh dialogs are shown, so a
		// retry never stacks dialogs or keeps an old timer ticking.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
		dismissConnectDialog(spectrumSetupDialog, "spectrum setup");
		stopChartSchedule();

		// Show Connecting dialog
		mConnectDialog = ProgressDialog.show(MapsActivity.this, null, null, true, true);

		mConnectDialog.setContentView(R.layout.progress_layout);
		mConnectDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// The user can back out of the connect dialog, but the spectrum setup dialog is not
		// cancelable.
		mConnectDialog.setCancelable(true);

		// If no reply from device after 10 seconds.
		mHandler_connectTimeout.sendEmptyMessageDelayed(1001, 10000L);
		mStatusSpectrumSetupApplied = false;    // not applied until the device responds

		// Show Setting spectrum dialog
		spectrumSetupDialog = ProgressDialog.show(MapsActivity.this, null, null, true, true);

		spectrumSetupDialog.setContentView(R.layout.progress_layout);
		spectrumSetupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		spectrumSetupDialog.setCancelable(false);

		// Only "usb" takes the USB path. Every other connection type goes over the network.
		if (mInstrumentConnectionType.equals("usb")) {
			request_SpectrumData_usb();
		} else {
			request_SpectrumData_network();
		}
	}

	/**
	 * connect the control socket on a background thread, then (gated sweep
	 * mode 1 outside tags mode) move to the interference analyzer, request
	 * the range and start the trace feed; the UI is updated on the main thread
	 */
	private void request_SpectrumData_network() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "requesting spectrum data over the network");
		// Socket I/O runs on a worker thread because Android forbids network calls on the main
		// thread. All view updates are posted back through mainHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A false return (already open) is handled as a failed connect, not as
					// success.
					if (!mInstrument.connectNetwork(mInstrumentIp, mInstrumentPort)) {
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "control client = already open");
						onNetworkConnectFailed("");
						return;
					}
				} catch (IOException e) {
					onNetworkConnectFailed(": " + e);
					return;
				}

				if (mGatedSweepMode.equals("1") && !mIsTagsMode) {
					// not sent when the instrument runs in tags mode.
					mInstrument.moveInterferenceAnalyzer();
				}

				request_SpectrumData_Range();

				// The main-thread update below marks the screen connected whether or not the trace
				// feed was started here.
				if (mInstrument.isTransportConnected()) {
					try {
						mInstrument.startTrace(traceHandler, 59153);
					} catch (IOException e) {
						Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not start the trace feed: " + e);
					}
				} else {
					Log.d("eagleeye.ona800.GoTest.MapsActivity", "trace feed not started, the control connection is not open");
				}

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);
						dismissConnectDialog(mConnectDialog, "connect");
						dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
						mStatusConnected = true;
						mSound.setAlarmEnable(mAlarmOnOff_map);
						mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);
						mConnectTimeoutRetriesLeft = 3;
					}
				});
			}
		}).start();
	}

	/**
	 * the control socket didn't come up (at all, or with an IOException).
	 * mark the screen disconnected, play the connection lost sound and
	 * throw the instrument-lost prompt for a wifi connection
	 */
	private void onNetworkConnectFailed(final String details) {
		// This is called from the worker thread, so every field and sound change is posted to the
		// main thread. details is either empty or ": " plus the exception.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				mStatusConnected = false;        // Let app know it is not connected.
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "network connect failed, retries left = " + mConnectTimeoutRetriesLeft + details);
				mSound.PlaySound(1, 5);
				mHandler_showConlost.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * open the usb link, then (gated sweep mode 1 outside tags mode) move
	 * to the interference analyzer, request the range, pass the tags
	 * settings and start the trace feed
	 */
	private void request_SpectrumData_usb() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "requesting spectrum data over usb");

		try {
			mInstrument.connectUsb(mContext, traceHandler);
		} catch (IOException e) {
			mStatusConnected = false;        // Let app know it is not connected.
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb connect = failed, retries left = " + mConnectTimeoutRetriesLeft + ": " + e);
			mSound.PlaySound(1, 5);
			mHandler_showConlost.sendEmptyMessage(2);
			return;
		}

		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
		mStatusConnected = true;        // Let app know it is connected.

		mSound.setAlarmEnable(mAlarmOnOff_map);
		mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);

		if (mGatedSweepMode.equals("1") && !mIsTagsMode) {
			// not sent when the instrument runs in tags mode.
			mInstrument.moveInterferenceAnalyzer();
		}

		request_SpectrumData_Range();

		// pass the tags mode and RAN tags selection to the usb link
		mInstrument.setUsbTagsType(mIsTagsMode, "true".equals(mInstrumentSelectRanTags));

		try {
			mInstrument.startTrace(traceHandler, 59153);
		} catch (IOException e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not start the usb trace feed: " + e);
		}
	}

	// Load offline map files from PATH_EAGLE_OFFLINEMAP.
	private void loadingOSMmaps() {
		File f = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP);
		if (!f.exists()) {
			// Make folder if it does not exist.
			f.mkdirs();
		}
		File[] files = f.listFiles();

		// listFiles returns null when the path is not a readable directory, for example if mkdirs
		// failed.
		if (files == null) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "offline map directory unreadable = " + f);
			return;
		}
		// Files are sorted newest first. Each sqlite file replaces the tile provider in turn, so
		// the last one applied, the oldest sqlite file, is the one left on the map.
		Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "offline map files = " + files.length);
		for (File file : files) {
			String fn = file.getName();
			if (fn.toLowerCase(Locale.US).endsWith("sqlite")) {   // only look for OSM offline file
				selectMapFile(fn);
				oMapVIew.invalidate();
			}
		}
	}

	public void selectMapFile(String f) {
		// f is a bare file name, so PATH_EAGLE_OFFLINEMAP has to end with a separator.
		File mapF = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + f);
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "offline map file = " + mapF.getName());
		String extension = EagleeyeUtils.getExtension(f);
		// f.length() checks that the name is non-empty, not the file size. The extension must also
		// be registered with osmdroid and be exactly "sqlite".
		if (mapF.exists() && (f.length() != 0) && ArchiveFileFactory.isFileExtensionRegistered(f) && "sqlite".equals(extension)) {
			try {
				OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(this), new File[]{mapF});
				oMapVIew.setTileProvider(tileProvider);
				// This part is pretty much what you normally do to activate a selected map source
				String source = null;
				IArchiveFile[] archives = tileProvider.getArchives();
				// With no archive or no tile source in it, the map falls back to
				// DEFAULT_TILE_SOURCE.
				if (archives.length > 0) {
					Set<String> tileSources = archives[0].getTileSources();
					if (!tileSources.isEmpty()) {
						source = tileSources.iterator()
								.next();
					}
				}
				oMapVIew.setTileSource(source == null ? TileSourceFactory.DEFAULT_TILE_SOURCE : FileBasedTileSource.getSource(source));
				oMapVIew.invalidate();
			} catch (Exception e) {
				// log and continue: a missing offline tile file shouldn't kill the map
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not load the offline map tiles", e);
			}
		}
	}

	private void createMapView() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "creating the map view, map type = " + mMapType);

		// mMap is cleared first, so the previous map object is never kept when the type changes.
		mMap = null;
		// Google map

		if (mMapType == 0) {
			SupportMapFragment googleMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment);
			mMap = new GoogleMapView(mContext, googleMapFragment);
		}
		// offline OSM map
		else {
			// The user agent is set before the OSM view loads any tiles.
			Configuration.getInstance()
					.setUserAgentValue("soltetec.viavi.com.soltetec");
			oMapVIew = (MapView) findViewById(R.id.osm_fragment);
			loadingOSMmaps();
			mMap = new OsmMapView(oMapVIew, mContext);
		}

		// mMapType doubles as the flipper child index: 0 shows the Google map, 1 the OSM view. The
		// flipper's child order has to match.
		mapviewFlipper.setDisplayedChild(mMapType);
	}

	/**
	 * block the calling thread for the instrument to settle between two
	 * steps of the connect sequence
	 */
	private static void settle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "interrupted while waiting " + millis + " ms for the instrument", e);
		}
	}
	// -------------------------------------------Connection Setup
	// END------------------------------------------

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e("eagleeye.ona800.GoTest.MapsActivity", "google api client connect failed = " + connectionResult.getErrorMessage());
	}
}
