package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

public class MapsActivity extends FragmentActivity
		implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private IMap mMap;

	private ColorBar cb;

	private ImageView iv_control_start;

	private ImageView iv_mapview_sc_notibox;
	private TextView tv_mapview_sc_notibox;

	private ImageView iv_control_report;
	private ImageView iv_control_setting;
	private ImageView iv_control_history;
	private ImageView iv_control_load;

	private RelativeLayout rl_notibox;
	private RelativeLayout rl_map_rootview;

	private InterferenceFinding findingAlg;

	/**
	 * Alpha 0x80 is about 50%. The colour is also used for the algorithm polyline.
	 */
	private static final int COLOUR_OVER_LIMIT = Color.parseColor("#80500778"); // semi-transparent outline colour

	private LocationManager mLocationManager; // Location Manager
	private UsbManager mUsbManager; // USB Manager
	private static PendingIntent mPermissionIntent; // USB permission
	private GoogleApiClient mGoogleApiClient; // Google API client

	private LocationRequest mLocationRequest; // Location Polling Interval Setting Obj

	private String mInstrumentConnectionType;
	private String mInstrumentDeviceName;
	private String mInstrumentIp = null;

	private boolean mPowerLimit_line_current = true; // Power Limit enable flag
	private boolean mPowerLimit_line_rssi = true; // Power Limit enable flag
	private boolean mPowerLimit_line_chp = true; // Power Limit enable flag
	private boolean mPowerLimit_line_peak = true; // Power Limit enable flag
	private boolean mTrace_min = false; // Minimum waveform display enabled flag
	private boolean mTrace_max = false; // Maximum waveform display enabled flag
	private boolean mAutoSaveScreen = false;
	private boolean mAlarmOnOff_spectrum = false; // For Spectrum alarm

	private boolean mStatusRunning = false; // Flags when data scanning is running

	private boolean mStatusLeavingScreen = false; // set when leaving for the spectrum screen

	private boolean mStatusMiniSpectrumFolded = false; // flag for spectrum view toggling

	private boolean mStatusFindSource = false;

	private boolean mStatusGpsLock = false;
	private boolean mGatedSweepActive = false; // when true, fixes are only plotted while mStatusGpsLock is true,
												// unless the GPS source is the instrument
	private boolean mStatusRewindMode = false;
	private boolean mIsClearanceMode = false;

	private boolean mCellSiteShown = false;

	private boolean mStatusIaHuntingCompleted = false; // when set, no more vertices are passed to the finding
														// algorithm

	private ChartService_rssi mService_rssi;
	private SoundEffect mSound;

	private int mGPSSource = EagleeyeUtils.GPS_TABLET;
	private int mMapType = 0;
	private int mPowerLimit_current = -50; // Default value -50
	private int mPowerLimit_rssi = -50; // Default value -50
	private int mPowerLimit_chp = -50; // Default value -50
	private int mPowerLimit_peak = -50; // Default value -50
	private int mTrace_interval = 10;
	private int mSpectrumGraphTheme = 0;
	private int mMeasureMode = 0;
	private int mMainViewType = 1;
	private int mSpectroCnt = 1;
	private int moveToCurrentLocationCnt = 0;
	private int fir_sCircle_mStatusZoomFixCount = 1;
	private int sec_sCircle_mStatusZoomFixCount = 1;
	private int thi_sCircle_mStatusZoomFixCount = 1;
	/**
	 * This is reset only by a move of 10 m or more.
	 */
	private int mStatusStationaryTicks = 0; // to maintain a stationary counter to aid auto Zoom logic
	private int mAutosaveScreenCnt = 5;
	private int mGPSLocationSource = 1;
	private int mClearanceFailCount = 0;

	private boolean mInstrumentScreenLock = true;

	private String mOperationMode = "";
	private String mOperationHuntingMode = "";
	private String mInstrumentSelectRanTags = "";
	private String mInstrumentFamily = "ONA";
	private String mInstrumentOptionGatedSweep = "";
	private String mInstrumentOptionTags = "";

	private String mRefLevel = "0";
	private String mScale = "10";
	private String mHold = "0";
	private String mCellSiteFile = "";
	private String mColorPoor = "-130.00"; // Default value
	private String mColorExcellent = "-70.00"; // Default value

	private ArrayBlockingQueue<Trace> q_TraceDataQ = null;
	private ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;
	private Location mPreLocation = null;
	private Location mPreLocation_forBearing = null;

	private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
	private ArrayList<Double> mMaxTraceData = new ArrayList<>();
	private List<Tracelog> mTraceVertexArray = new ArrayList<>();
	private ArrayList<ArrayList<String>> mTraceSpectroArray = new ArrayList<>();
	private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode = new ArrayList<>();
	private int mZoomlevel = 15;
	private int mStatusZoomFixCount = 0;
	private final Handler mHandler_loadeNB = new ActivityHandler<>(this, DISPATCH_LOAD_ENB);

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		// High accuracy with a 500 ms interval and fastest interval. The client and request are
		// rebuilt on every start.
		mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(500L)
				.setFastestInterval(500L);
	}

	private boolean startLocationUpdates() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "location source = " + mGPSLocationSource);
		// Source 2 uses the platform LocationManager. Every other value uses the fused provider
		// through GoogleApiClient.
		if (mGPSLocationSource != 2) {
			buildGoogleApiClient();
			mGoogleApiClient.connect();
		} else {
			mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// Updates are refused only when neither fine nor coarse location is granted. Holding
			// either one proceeds to request both providers.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "no location permission, location updates not started");
				return false;
			}
			// minTime and minDistance of 0 deliver every update. GPS and network fixes both go to
			// the same listener and interleave.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
		}
		return true;
	}

	private void handleNewLocation(Location newLocation) {
		// The first fix is only stored, so the first breadcrumb appears with the second fix.
		if (mPreLocation == null) {
			// first fix: there's nothing to compute distance from, so we only record it.
			mPreLocation = newLocation;
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "first fix, nothing to measure against yet");
			return;
		}

		float distanceChange = newLocation.distanceTo(mPreLocation);
		// The stationary skip applies only after the first plotted point. While
		// mStatusZoomFixCount is 0, as at start or after recordingStop, even a fix under 10 m is
		// plotted. A skipped fix leaves mPreLocation unchanged, so slow drift adds up against the
		// last plotted point until it reaches 10 m.
		if (distanceChange < 10.0f && mStatusZoomFixCount != 0) {
			// practically not moved: counted as stationary, not plotted, not measured
			mStatusStationaryTicks++;
			Log.d("eagleeye.ona800.GoTest.MapsActivity",
					"stationary, distance = " + distanceChange + " m, ticks = " + mStatusStationaryTicks);
			return;
		}
		// The counter resets only on real movement. A short first move plotted while the zoom
		// count is 0 keeps the earlier tick count.
		if (distanceChange >= 10.0f) {
			mStatusStationaryTicks = 0;
		}

		// In gated sweep, a fix is only plotted with GPS lock, unless the instrument
		// supplies the GPS position
		if (mGatedSweepActive && !mStatusGpsLock && mGPSSource != EagleeyeUtils.GPS_INSTRUMENT) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "gated sweep active but GPS not locked, fix not plotted");
			return;
		}

		// With no averaged trace the fix is dropped and mPreLocation is not advanced.
		Trace temp = getMaxData();
		if (temp == null) {
			// no averaged trace yet: nothing to plot
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "no averaged trace yet, fix not plotted");
			return;
		}

		float maxData = temp.getmMaxTraceData();
		double latitude = newLocation.getLatitude();
		double longitude = newLocation.getLongitude();
		LatLng current_Location_latlng = new LatLng(latitude, longitude);

		// Create color for fill circle
		double colourStep_interval = (Double.parseDouble(mColorExcellent) - Double.parseDouble(mColorPoor)) / 10;
		int intercolor = cb.getColorCode(maxData, Float.parseFloat(mColorExcellent), (float) colourStep_interval);
		// 0xF0 is 240/255, about 94% opacity.
		intercolor = MapsGraphics.withAlpha(intercolor, 0xF0); // set alpha to 94%.
		// This is taken before the new marker is added, so it is the 0-based index of this
		// breadcrumb. It is shared by the trace, the vertex and the snippet.
		int mTraceCnt = mMarkerArray.size();

		Log.d("eagleeye.ona800.GoTest.MapsActivity", "breadcrumb = " + mTraceCnt + ", lat = " + latitude + ", lon = " + longitude
				+ ", power = " + maxData + " dBm, colour = " + intercolor);

		mMaxTraceData.add(Double.valueOf(maxData));

		temp.setLatLng(current_Location_latlng);
		temp.setLatitude(latitude);
		temp.setLongitude(longitude);
		temp.setIndex(mTraceCnt);
		temp.setTimestamp(getCurrentTimestamp());

		Tracelog vertex_temp = new Tracelog();

		vertex_temp.setmMaxTraceData(maxData);
		vertex_temp.setMasuremode(temp.getMasuremode());
		vertex_temp.setFrequency(temp.getFrequency());
		vertex_temp.setCenterFreq(temp.getCenterFreq());
		vertex_temp.setSpan(temp.getSpan());
		vertex_temp.setLatLng(current_Location_latlng);
		vertex_temp.setLatitude(latitude);
		vertex_temp.setLongitude(longitude);
		vertex_temp.setIndex(mTraceCnt);

		vertex_temp.setTdata(temp.getTdata());
		vertex_temp.setTimestamp(temp.getTimestamp());

		Bitmap intercircle = getCircleBitmap(intercolor);
		// The title is rounded to two decimals, e.g. -63.456 becomes -63.46. The snippet is a
		// comma-separated field list, and its readers depend on the field order.
		MarkerOptions marker = new MarkerOptions().position(current_Location_latlng)
				.title(String.valueOf(Math.round(maxData * 100.0) / 100.0))
				.flat(true).anchor(0.5f, 0.5f).zIndex(0.0f)
				.snippet(mTraceCnt + "," + temp.getMasuremode() + "," + temp.getFrequency() + "," + temp.getTimestamp() + "," + (mSpectroCnt-1) + ", , ");

		// Google maps powered
		if (mGPSLocationSource == 1) {
			// Only source 1 sets the icon on the options. In every case the bitmap is also passed
			// to mMap.addMarker.
			marker.icon(BitmapDescriptorFactory.fromBitmap(intercircle));
		}

		mMarkerArray.add(mMap.addMarker(marker, intercircle));

		// Showing the result of Clearance Mode
		if (mOperationMode.equals("1")) {
			rl_notibox.setVisibility(mPowerLimit_line_current ? View.VISIBLE : View.GONE);

			// The check is strictly greater. A power equal to the limit is a PASS.
			boolean isFail = maxData > mPowerLimit_current;
			String decisionText = isFail ? "FAIL" : "PASS";
			if (isFail) {
				mClearanceFailCount++;
			}
			iv_mapview_sc_notibox.setImageResource(isFail ? R.drawable.map_notibox_fail : R.drawable.map_notibox_pass);
			tv_mapview_sc_notibox.setText(isFail ? R.string.clearance_result_fail : R.string.clearance_result_pass);
			vertex_temp.setDecision(decisionText); // Recording Pass / Fail

			vertex_temp.setmMaxTraceDataIndex(temp.getmMaxTraceDataIndex());
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "clearance power = " + maxData + ", limit = " + mPowerLimit_current + ", decision = " + decisionText);
		}

		mTraceVertexArray.add(vertex_temp);

		// alarm when the power limit is crossed
		if (mPowerLimit_line_current) {
			if (maxData > mPowerLimit_current) {
				// The size already includes the vertex added above, so the alarm sounds for the
				// first 1199 points and is then silent.
				if (mTraceVertexArray.size() < 1200) mSound.PlaySound(0, 1);

				mMap.addCircle(new CircleOptions().center(current_Location_latlng).radius(10).fillColor(intercolor)
						.strokeWidth(7).strokeColor(COLOUR_OVER_LIMIT));
				// taking auto screenshot of map
				if (mAutoSaveScreen && mAutosaveScreenCnt % 20 == 0 && mTraceVertexArray.size() < 1000) {
					Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = power limit crossed, point = " + mTraceVertexArray.size());
					mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(),
							mMainViewType, mStatusMiniSpectrumFolded, true, false);
				}
			}
		}

		mAutosaveScreenCnt++;

		// zoom has only to adjust on first 3 positions
		if (mStatusZoomFixCount < 3) {
			mMap.animateCameraWithZoom(current_Location_latlng, mZoomlevel);
			mStatusZoomFixCount++;
		} else if (moveToCurrentLocationCnt % 5 == 0) {
			// following the user no longer zooms; only pans to the place reached.
			mMap.animateCamera(current_Location_latlng);
		}

		moveToCurrentLocationCnt++;

		mService_rssi.updateChart(mMaxTraceData, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

		// mPreLocation moves only when a fix is plotted. The gated sweep and no-trace returns
		// above leave it in place, so the next fix is still measured from the last plotted
		// breadcrumb.
		mPreLocation = newLocation;

		//Draw Algorithm Polyline
		mMap.removePolylineAlg();

		if (mMap.ALGCL_isEnabled()) {
			mMap.addPolylineAlg(
					new PolylineOptions().add(current_Location_latlng)
							.add(mMap.ALGCL_getCenter())
							.color(COLOUR_OVER_LIMIT)
							.width(4));
		}

		// Interference calculation with vertex
		if (!mIsClearanceMode && !mStatusIaHuntingCompleted) {
			// latlng & pwr stored in vertex info
			if(findingAlg != null) findingAlg.addVertex(temp);
		}
	}

	/**
	 * drawable is shown when selected and drawableR otherwise. Both colours follow the same flag.
	 */
	private static void paintFab(FloatingActionButton fab, boolean selected, int drawable, int drawableR) {
		fab.setIcon(selected ? drawable : drawableR);
		fab.setColorNormalResId(selected ? R.color.white_menu : R.color.white);
		fab.setColorPressedResId(selected ? R.color.white_menu_pressed : R.color.white_pressed);
	}

	private void finishScreenSetup() {
		delSpectrodata();
		mSound.PlaySound(1, 0);
		// usb connection
		if (mInstrumentConnectionType.equals("usb")) {
			mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
			// FLAG_IMMUTABLE gives the mutability flag that Android 12 and later require on a
			// PendingIntent.
			mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"),
					PendingIntent.FLAG_IMMUTABLE);
		}
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "onCreate end");
	}

	// get current permission states
	private boolean checkPermission() {
		// Since Android 11 change, must have access to all files to access files stored
		// on phone
		// First checks android version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// From Android 11 the all-files grant replaces the storage permission. Below it, only
			// the read permission is checked.
			return Environment.isExternalStorageManager();
		}
		else {
			// checks if read permission is granted (write included)
			int result = ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
			// If value returned as 0, permission has been granted
			return result == PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * Requesting permission to read/write all files
	 */
	private void requestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// The app-specific settings screen is tried first. If launching it throws, the general
			// all-files list is opened instead. Codes 20002 and 20001 tell the two request paths
			// apart in the result handlers.
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
				startActivityForResult(intent, 20002);
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
				startActivityForResult(intent, 20002);
			}
		}
		else {
			ActivityCompat.requestPermissions(MapsActivity.this,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
					20001);
		}
	}

	/**
	 * Order matters here. Running is stopped and rewind is closed first. Setup data is refreshed
	 * and the mode is saved before SpectrumControl starts, because it reads the mode from
	 * preferences.
	 */
	private void openSpectrumControl() {
		iv_control_start.setImageResource(R.drawable.btn_map_control_start);
		mStatusRunning = false;
		mStatusLeavingScreen = true;

		// Close rewind mode when opening the spectrum screen
		if (mStatusRewindMode) {
			setRewindMode(false);
		}

		// updating global variables in case they were adjusted by mapview
		refreshSpectrumSetupData();

		// saving operation mode so spectrum control reads the current one
		saveOperationModeForSpectrumControl();

		// opening spectrum control
		startActivityForResult(spectrumControlIntent(), 0);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	private void saveOperationModeForSpectrumControl() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putString("OperationMode", mOperationMode);
		editor.putString("ih_mode", mOperationHuntingMode);
		editor.putString("RANTAGSEnable", mInstrumentSelectRanTags);
		// apply() updates the in-memory preferences at once, so the activity started next sees the
		// values even before the disk write ends.
		editor.apply();
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "saved operation mode = " + mOperationMode + " / hunting mode = " + mOperationHuntingMode
				+ " / ran tags = " + mInstrumentSelectRanTags);
	}

	/**
	 * The extra keys must stay exactly as SpectrumControl reads them.
	 */
	private Intent spectrumControlIntent() {
		Intent intent = new Intent(this, SpectrumControl.class);
		intent.putExtra("mSpectrumGraphTheme", mSpectrumGraphTheme);
		intent.putExtra("ipaddr", mInstrumentIp);
		intent.putExtra("mMasureMode", mMeasureMode);
		intent.putExtra("mGPSSource", mGPSSource);
		intent.putExtra("mAlarmOnOff_spectrum", mAlarmOnOff_spectrum);
		intent.putExtra("mPowerLimit_current", mPowerLimit_current);
		intent.putExtra("mPowerLimit_rssi", mPowerLimit_rssi);
		intent.putExtra("mPowerLimit_chp", mPowerLimit_chp);
		intent.putExtra("mPowerLimit_peak", mPowerLimit_peak);
		intent.putExtra("isPowerLimit_line_current", mPowerLimit_line_current);
		intent.putExtra("isPowerLimit_line_rssi", mPowerLimit_line_rssi);
		intent.putExtra("isPowerLimit_line_chp", mPowerLimit_line_chp);
		intent.putExtra("isPowerLimit_line_peak", mPowerLimit_line_peak);
		intent.putExtra("mMin_graph", mTrace_min);
		intent.putExtra("mMax_graph", mTrace_max);
		intent.putExtra("mMinMax_interval", mTrace_interval);
		intent.putExtra("devicename", mInstrumentDeviceName);
		intent.putExtra("tdd_gpslock", mStatusGpsLock);
		intent.putExtra("ConType", mInstrumentConnectionType);
		intent.putExtra("TargetType", mInstrumentFamily);
		intent.putExtra("mHold", mHold);
		intent.putExtra("GSSlicense", mInstrumentOptionGatedSweep);
		intent.putExtra("TAGSlicense", mInstrumentOptionTags);
		intent.putExtra("inst_screenlock", mInstrumentScreenLock);
		return intent;
	}

	/**
	 * This clears all breadcrumb state for a fresh recording. Resetting mStatusZoomFixCount to 0
	 * makes the next run zoom again and plot its first short move. mAutosaveScreenCnt goes back to
	 * 5, so the screenshot schedule restarts.
	 */
	private void recordingStop() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "recording stop, breadcrumbs = " + mTraceVertexArray.size() + ", map type = " + mMapType);

		mStatusRunning = false;
		mStatusIaHuntingCompleted = false;	//clearing flag for recalculation
		if(findingAlg != null) findingAlg.setIsRunning();

		// re-enabling buttons
		iv_control_report.setEnabled(true);
		iv_control_report.setAlpha(1.0f);
		iv_control_history.setEnabled(true);
		iv_control_history.setAlpha(1.0f);
		iv_control_setting.setEnabled(true);
		iv_control_setting.setAlpha(1.0f);
		iv_control_load.setEnabled(true);
		iv_control_load.setAlpha(1.0f);

		mMarkerArray.clear();
		mMaxTraceData.clear(); // A graph
		mTraceVertexArray.clear();
		mTraceSpectroArray.clear();
		mTraceSpectroArray_forRewindmode.clear();
		q_TraceDataQ.clear();
		q_TraceDataQ_forAVG.clear();

		delSpectrodata();
		mSpectroCnt = 1;
		mMap.closeAllInfoWindow();
		// Clearing the map also removes cell sites, which are reloaded below.
		mMap.clear();				//we dont need to keep the things on the map

		mMap.removePolylineAlg();
		mMap.ALGCL_remove();
		mMap.remove_Final_Circle(); //remove the circle if any

		// clear zoom status to calibrate to current location
		mStatusZoomFixCount = 0;
		mStatusFindSource = false;

		// reset markers
		fir_sCircle_mStatusZoomFixCount = 1;
		sec_sCircle_mStatusZoomFixCount = 1;
		thi_sCircle_mStatusZoomFixCount = 1;

		mAutosaveScreenCnt = 5;

		// Leave rewind mode
		if (mStatusRewindMode) {
			setRewindMode(false);
		}

		mService_rssi.cleargraph();
		showSuspectedAreaInfoview(false);
		showSuspectedAreaInfoview_small(false);

		iv_control_start.setImageResource(R.drawable.btn_map_control_start);

		// if cell sites are shown, load them again
		if (mCellSiteShown && !mCellSiteFile.isEmpty()){
			// Cell sites are reloaded only when they were shown and a file is set.
			mHandler_loadeNB.sendEmptyMessage(0);
		}

		// bring view back to last gps coordinate
		if (mPreLocation_forBearing == null) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "no fix yet, leaving the location marker where it is");
			return;
		}
		mMap.setMyLocation(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()), 90f);
	}

}
