package soltetec.viavi.com.eagleeye.GoTest;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumControl;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;

public class MapsActivity extends FragmentActivity implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


	private int mMapType;
	private ImageView iv_control_start;

	private Timer timer;
	private Timer timer_spec;

	ArrayBlockingQueue<Trace> q_TraceDataQ;
	ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG;

	private int mGPSSource;
	private int mGPSNotation;
	private int mPowerLimit_current;
	private int mPowerLimit_rssi;
	private int mPowerLimit_chp;
	private int mPowerLimit_peak;

	private boolean isPowerLimit_line_current;
	private boolean isPowerLimit_line_rssi;
	private boolean isPowerLimit_line_chp;
	private boolean isPowerLimit_line_peak;

	private boolean mMin_graph, mMax_graph;
	private int mMinMax_interval;
	private boolean mAlarmOnOff_spectrum;
	private int mSweepMode;
	private int mSpectrumGraphTheme;
	private int mMeasureMode;
	private float mMeasureBW;
	private String mCenterFreq, mStartFreq, mStopFreq, mSpan, mRBW, mVBW, mScale, mRefLevel, mAtten, mPreamp, mAttenMode,
			mExtOff, mExtOffMode, mRBWMode, mVBWMode, mVBWRBW, mAverage, mSweepTimeMode, mHold;
	private Location mPreLocation_forBearing;

	private String mConType;
	private boolean isRunning;
	private boolean callSpecCtrl;
	private String mTargetType;
	private String mRANTAGSMode;
	private String mOperationMode;
	private String mTAGSMode;

	private DeviceTask deviceTask;
	private String mAddr;
	private String devicename;

	boolean isConnected;

	private boolean isSetupComplete;

	private ChartService_rssi mService_rssi;


	private ArrayList<String> mSpectrumSpec;

	private String mLoadFilename;

	Handler	mHandler_loadeNB;
	private Boolean	m_beNBInfoLoaded;

	private Thread specThread;



	/////////////////////////////////////////////////
	// Map ARRAY
	private IMap mMap;
	private int zoomCnt;
	private ArrayList<Bitmap> mTraceBitmapArray;

	private ArrayList<Integer> mTraceMarkerIndex;

	private int mSpectroCnt;

	private ArrayList<ArrayList<String>> mTraceSpectroArray;
	private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode;

	private SocketClient ssocket;
	private SocketClient5G ssocket5G;

	private boolean  m_GPSLockStatus;

	private InterferenceFinding findingAlg;
	private boolean  isFindSource;
	private int fir_sCircle_zoomCnt;
	private int sec_sCircle_zoomCnt;
	private int thi_sCircle_zoomCnt;

	private boolean isRewindMode ;

	private double m_fGateDelay;
	private double m_fGateLength;
	private double m_nStdSignal;

	private int mAutosaveScreenCnt;

	private String mGSSLicense;
	private String mTAGSLicense;

	private SocketServerService m_sockserver5g;
	private boolean				m_bCA5GScreenLock;



	private List<Tracelog> mTraceVertexArray;
	private List<Trace> mTraceArray;

	private ArrayList<MarkerOptions> mMarkerArray;

	private ArrayList<Double> mMaxTraceData;


	/**
	 * On Android 11 and later this asks for all-files access; below that only the read permission
	 * is checked, so a write-only grant still reports false.
	 */
	private boolean checkPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            } else {
                int result = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
                return result == PackageManager.PERMISSION_GRANTED;
            }
    }


	/**
	 * Request code 20002 marks the settings-screen route used on Android 11 and later, and 20001
	 * the runtime dialog used below it, so the two results can be told apart.
	 */
	private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If the per-app access screen cannot be started, the catch falls back to the general
            // all-files access list with the same request code.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult(intent, 20002);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 20002);
            }
        } else{
            ActivityCompat.requestPermissions(this, new String[]
                    {
                            READ_EXTERNAL_STORAGE,
                            WRITE_EXTERNAL_STORAGE

                    }, 20001);
		 }

    }

	/**
	 * Stops live acquisition for the current connection type, then opens SpectrumControl with the
	 * current settings. The start button and flags are reset first, before any teardown.
	 */
	private void callSpecCrtl()
	{
		iv_control_start.setImageResource(R.drawable.btn_map_control_start);
		isRunning = false;
		callSpecCtrl = true;
		isSetupComplete = false;
		mSpectrumSpec.clear();
		if ( isRewindMode ) this.setRewindMode(false);

		try
		{
			// Any exception while tearing down the link is only logged, so the SpectrumControl
			// screen still opens.
			if( mConType.equals("wifi")  )
			{

				if (mTargetType.equals("CA4G"))
				{
					ssocket.setConnected(false);

					if(timer_spec != null){
						timer_spec.cancel();
						timer_spec = null;
					}

				}
				else
				{
					// The stop command goes out while the 5G sockets are still open. They are
					// closed and nulled afterwards, so they must be created anew before the next
					// run.
					sendLiveFeedStopCmd();
					if(timer != null){
						timer.cancel();
						timer = null;
					}

					ssocket5G.setConnected(false);
					ssocket5G.closeSocket();
					ssocket5G = null;

					m_sockserver5g.setConnected(false);
					m_sockserver5g.closeSocket();
					m_sockserver5g = null;

				}
			}
			else
			{
				// The order is: flag disconnected, wait 300 ms, send stop, wait 100 ms, close.
				// Together the waits block the calling thread for at least 400 ms.
				deviceTask.setConnected(false);
				if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
					specThread = null;
				}

				try{
					Thread.sleep(300);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				//! 정지 명령 만 보낸다.
				sendLiveFeedStopCmd();
				try{
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


				isConnected = false;

				deviceTask.close();
				deviceTask = null;
			}
		}
		catch(Exception e)
		{
			Log.e("MapsActivity", "callSpecCrtl setConnected Exception");
			Log.e("MapsActivity",e.toString());
		}

		// Only CA5G and ONA targets refresh setup data before the settings are passed on.
		if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
			refreshSpectrumSetupData();
		}


		// SpectrumControl reads these by their exact key strings, including "mMasureMode" and
		// "mMasureBW". A key changed here alone arrives there as a missing extra.
		Intent intent = new Intent(MapsActivity.this, SpectrumControl.class);
		intent.putExtra("mSpectrumGraphTheme", mSpectrumGraphTheme);
		intent.putExtra("ipaddr", mAddr);
		intent.putExtra("mMasureMode", mMeasureMode);
		intent.putExtra("mMasureBW", mMeasureBW);
		intent.putExtra("mGPSSource", mGPSSource);
		intent.putExtra("mGPSNotation", mGPSNotation);
		intent.putExtra("mAlarmOnOff_spectrum", mAlarmOnOff_spectrum);
		intent.putExtra("mPowerLimit_current", mPowerLimit_current);
		intent.putExtra("mPowerLimit_rssi", mPowerLimit_rssi);
		intent.putExtra("mPowerLimit_chp", mPowerLimit_chp);
		intent.putExtra("mPowerLimit_peak", mPowerLimit_peak);

		intent.putExtra("isPowerLimit_line_current", isPowerLimit_line_current);
		intent.putExtra("isPowerLimit_line_rssi", isPowerLimit_line_rssi);
		intent.putExtra("isPowerLimit_line_chp", isPowerLimit_line_chp);
		intent.putExtra("isPowerLimit_line_peak", isPowerLimit_line_peak);

		intent.putExtra("mMin_graph", mMin_graph);
		intent.putExtra("mMax_graph", mMax_graph);
		intent.putExtra("mMinMax_interval", mMinMax_interval);


		intent.putExtra("mCenterFreq", mCenterFreq);
		intent.putExtra("mStartFreq", mStartFreq);
		intent.putExtra("mStopFreq", mStopFreq);
		intent.putExtra("mSpan", mSpan);
		intent.putExtra("mRBW", mRBW);
		intent.putExtra("mVBW", mVBW);
		intent.putExtra("mScale", mScale);
		intent.putExtra("mRefLevel", mRefLevel);
		intent.putExtra("devicename", devicename);
		Log.d("MapsActivity", "devicename - callSpecCrtl " + devicename);
		intent.putExtra("mAtten", mAtten);
		intent.putExtra("mPreamp", mPreamp);
		intent.putExtra("mSweepMode", mSweepMode);
		intent.putExtra("tdd_gate_delay", m_fGateDelay);
		intent.putExtra("tdd_gate_length", m_fGateLength);
		intent.putExtra("tdd_stdsignal", m_nStdSignal);
		intent.putExtra("tdd_gpslock", m_GPSLockStatus);


		intent.putExtra("ConType", mConType);
		intent.putExtra("TargetType", mTargetType);
		intent.putExtra("mHold", mHold);

		intent.putExtra("mAttenMode", mAttenMode);
		intent.putExtra("mExtOff", mExtOff);
		intent.putExtra("mExtOffMode", mExtOffMode);
		intent.putExtra("mRBWMode", mRBWMode);
		intent.putExtra("mVBWMode", mVBWMode);
		intent.putExtra("mVBWRBW", mVBWRBW);
		intent.putExtra("mAverage", mAverage);
		intent.putExtra("mSweepTimeMode", mSweepTimeMode);

		intent.putExtra("GSSlicense", mGSSLicense);

		intent.putExtra("TAGSLicense", mTAGSLicense);

		// These modes go through default shared preferences rather than the intent. apply() writes
		// to disk asynchronously, but the in-memory values are visible at once to readers of the
		// same preferences.
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		SharedPreferences.Editor mEdit1 = SP.edit();

		mEdit1.putString("OperationMode", mOperationMode);


		mEdit1.putString("ih_mode", mTAGSMode);
		Log.d("MapsActivity", "ih_mode = " + mTAGSMode);

		mEdit1.putString("RANTAGSEnable", mRANTAGSMode);

		Log.d("MapsActivity", "setInitData ran tags = " + mRANTAGSMode);

		mEdit1.apply();


		// The screen-lock flag is sent only for CA5G and ONA targets.
		if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
			intent.putExtra("inst_screenlock", m_bCA5GScreenLock);


		}
		// Request code 0 identifies the return from SpectrumControl.
		startActivityForResult (intent, 0);

		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}



	/**
	 * Ends a recording run. It clears the map, traces, spectrogram data, queues and source-finding
	 * overlays, then re-centres on the last known location.
	 */
	private void recordingStop()
	{
		Log.d("MapsActivity", "recordingStop = " + mMapType);

		Log.d("MapsActivity", "mMap@  mMap.clear()");

		isRunning = false;

		if(findingAlg!=null)
		{
			findingAlg.setIsRunning();
		}

		mMap.closeAllInfoWindow();
		mMap.clear();
		mMarkerArray.clear();
		mMaxTraceData.clear();

		zoomCnt = 0;

		//! ##### spectro data clear #########
		mTraceVertexArray.clear();
		mTraceArray.clear();
		mTraceBitmapArray.clear();
		mTraceSpectroArray.clear();
		mTraceSpectroArray_forRewindmode.clear();

		//! Spectro Marker Index
		mTraceMarkerIndex.clear();

		// The spectrogram count restarts at 1, not 0, as do the three circle zoom counters below.
		mSpectroCnt = 1;
		delSpectrodata();

		q_TraceDataQ.clear();
		q_TraceDataQ_forAVG.clear();

		isFindSource = false;
		fir_sCircle_zoomCnt = 1;
		sec_sCircle_zoomCnt = 1;
		thi_sCircle_zoomCnt = 1;
		mMap.removePolylineAlg();
		mMap.ALGCL_remove();
		mMap.remove_Final_Circle();

		if ( isRewindMode ) setRewindMode(false);

		//! spectrogram 정지 시 그래프 부분 UI 내찾기
		mService_rssi.cleargraph();
		showSuspectedAreaInfoview(false);
		showSuspectedAreaInfoview_small(false);

		iv_control_start.setImageResource(R.drawable.btn_map_control_start);

		// A failure inside setMyLocation is swallowed and the reset continues; only a failure
		// building the LatLng ends it.
		try {
			LatLng mLatLngLoc = new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude());

			try {
				mMap.setMyLocation(mLatLngLoc, 90f);
			} catch(Exception e) {

			}
		} catch(Exception e) {
			e.getStackTrace();
			// without a last known location the rest of the reset is skipped
			return;
		}


		// The autosave screen counter is set back to 5 for the next run.
		mAutosaveScreenCnt = 5;

		// Message 0 is posted to mHandler_loadeNB only when cell-site info was loaded and a file
		// name is set.
		if( m_beNBInfoLoaded )
		{
			try
			{
				if( mLoadFilename != null)
					mHandler_loadeNB.sendEmptyMessage(0);
			}
			catch(Exception e){
				Log.d("MapsActivity", "no cellsite info");
			}
		}



	}



}
