package soltetec.viavi.com.eagleeye.GoTest;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Maps.GoogleMapView;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.Maps.IRewindmodeCallback;
import soltetec.viavi.com.eagleeye.Maps.OsmMapView;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

/**
 * Map screen that combines the spectrum chart, the RSSI chart and a map; it takes fixes either
 * from a GoogleApiClient or from the platform LocationManager, chosen by mGPSLocationSource.
 */
public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Values of mGPSLocationSource; onResume compares against these to pick the location path.
     */
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public static int LOC_SOURCE_LOCMNG = 2;
    SpectroSurfaceMini SpectroMiniSurfaceView;
    private int alg_COMweight;
    private int alg_gridCount;
    private int alg_gridCount_res;
    private int alg_grid_extensionRatio;
    private int alg_interval;
    private boolean alg_isdebug;
    private int alg_powerLimit;
    private double alg_sig_lat;
    private double alg_sig_lng;
    private ColorBar cb;
    private EditText et_color_excellent;
    private EditText et_color_poor;
    FloatingActionButton fab7_maptype, fab8_offlinemap, fab9_screenlock;
    FloatingActionsMenu fab_menu;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false; // flag for network status
    private int[] mColorTable;
    private String mConType;
    private GoogleApiClient mGoogleApiClient;
    android.location.LocationManager mLocationManager;
    private IMap mMap;
    private ChartService_spectrum mService;
    private ChartService_rssi mService_rssi;
    SoundEffect mSound;
    private String m_strLanguage;
    private ViewFlipper mapviewFlipper;
    MockLocationProvider mock;
    private RelativeLayout rl_chp_bar;
    private RelativeLayout rl_chp_bar_parent;
    private RelativeLayout rl_colorcode;
    private RelativeLayout rl_notibox;
    private int screenlock_thres;
    private LatLng source_point;
    private ArrayList<Integer> spectroDataList;
    private Timer timer_battery;
    private Timer timer_minmax;
    private TextView tv_ColorTableEnd;
    private TextView tv_ColorTableEnd_spectro;
    private TextView tv_ColorTableStart;
    private TextView tv_ColorTableStart_spectro;
    private TextView tv_batterylevel;
    private TextView tv_bottomInfo_preamp;
    private TextView tv_chartFrequency;
    private TextView tv_map_measuremode;
    final Context mContext = this;
    SpectrumSetupData m_specData;
    public String m_sTrackingFreq;
    boolean isConnected;
    LatLng alg_source;
    Location alg_loc_source;
    private String mAddr;
    private int mGPSSource;
    private int mMapType;
    private int mGPSNotation;
    private int mPowerLimit_current;
    private int mPowerLimit_rssi;
    private int mPowerLimit_chp;
    private int mPowerLimit_peak;
    private int mZoomlevel;
    private boolean isPowerLimit_line_current;
    private boolean isPowerLimit_line_rssi;
    private boolean isPowerLimit_line_chp;
    private boolean isPowerLimit_line_peak;
    private boolean mMin_graph;
    private boolean mMax_graph;
    private boolean mScreenLock;
    private boolean mAutoSaveTrace;
    private boolean mAutoSaveScreen;
    private int mMinMax_interval;
    private boolean mAlarmOnOff_map;
    private boolean mAlarmOnOff_spectrum;
    private int mSpectrumGraphTheme;
    private int mMeasureMode;
    private float mMeasureBW;
    private String mCenterFreq;
    private String mStartFreq;
    private String mStopFreq;
    private String mSpan;
    private String mRBW;
    private String mVBW;
    private String mScale;
    private String mRefLevel;
    private String mAtten;
    private String mPreamp;
    private String mGatedSweepMode;
    private org.osmdroid.views.MapView oMapVIew;
    private int mMainSpectroType;
    private ArrayList<Double> mMaxTraceData;
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode;
    private boolean isOnStop;
    private boolean callSpecCtrl;
    private boolean isFullSpec;
    private int watchdog_cnt;
    private int retryCnt;
    private int m_nTriggerSource;
    private double m_fGateDelay;
    private double m_fGateLength;
    private double m_nStdSignal;
    private boolean m_bGatedSweep;
    private int m_nActiveMarkerNo;
    private int m_nTrackingPos;
    private boolean isUSBTMCPermission;
    private boolean isUSBTMCConnected;
    private boolean isRetrying;
    private ProgressDialog USBDeviceConnectProgressDialog;
    private boolean isDebugMode;
    public int mGPSLocationSource;
    private String mTargetType;
    private boolean m_bCA5GScreenLock;
    private boolean m_bSpectrumClearanceMode;
    private String mOperationMode;
    private String m_strColorPoor;
    private String m_strColorExcellent;
    private String mTAGSMode;
    BroadcastReceiver mUsbReceiver;
    android.location.LocationListener mLocationListener;

    @Override
    protected void onResume() {
        // Every preference is read again on each resume, so changes made in the settings screens
        // take effect when the user returns here.
        super.onResume();

        isOnStop = false;
        Log.d("MapsActivity", "**# onResume! ");
        Log.d("MapsActivity", "#[USB]# **# onResume! ");
        // Reset on each resume, so every return to the screen starts with three retries.
        retryCnt = 3;

        Log.d("MapsActivity", "#[USB]#  isUSBTMCConnected = " + isUSBTMCConnected);
        Log.d("MapsActivity", "#[USB]#  isUSBTMCPermission = " + isUSBTMCPermission);
        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
        // Delayed 100 ms so the keyboard is hidden after the resume has finished and both colour
        // fields have lost focus.
        Handler myHandler = new android.os.Handler();
        myHandler.postDelayed(new Runnable() {
            public void run() {
                hideSoftKeyboard();
            }
        }, 100);
        Log.d("MapsActivity", "onResume location source = " + mGPSLocationSource);
        // This reads the source chosen on the previous resume; mGPSLocationSource is set again
        // further down from the language, so a language change affects the location path only from
        // the next resume.
        if (mGPSLocationSource==LOC_SOURCE_LOCMNG) {
            /**
             * LOCATION MANAGER
             */
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);   // 정확도
            criteria.setPowerRequirement(Criteria.POWER_LOW);   // 전원소비량
            criteria.setAltitudeRequired(false);    // 고도, 높이 값을 얻어 올지를 결정
            criteria.setBearingRequired(true);  // provider 기본 정보(방위, 방향)
            criteria.setSpeedRequired(false);   // 속도
            criteria.setCostAllowed(true);  // 위치 정보를 얻어 오는데 들어가는 금전적 비용

            mLocationManager.getBestProvider(criteria, true);

            // With neither location permission granted the method returns here, so none of the
            // preference, USB, chart or map setup below runs on this resume.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Both providers feed the same listener with no minimum time or distance, so every fix
            // from either provider is delivered.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, mLocationListener);
            mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }else{
            // A new client is built and connected on every resume on this path.
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }


        watchdog_cnt = 0; //clear watchdog count

        isConnected = false;
        callSpecCtrl = false;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Integer.parseInt is not guarded here; a non-numeric stored value throws
        // NumberFormatException out of onResume.
        mSpectrumGraphTheme  = Integer.parseInt(SP.getString("spectrumtheme", "0"));

        if(mOperationMode .equals ("0"))
            mMeasureMode = Integer.parseInt(SP.getString("measuremode", "0"));
        else
            mMeasureMode = Integer.parseInt(SP.getString("measuremode", "2"));
        Log.d("MapsActivity", "measure mode = " + mMeasureMode);

        mOperationMode= SP.getString("OperationMode","0");
        Log.d("MapsActivity", "onResume operation mode = "+ mOperationMode);

        mapviewFlipper.setFocusable(true);
        rl_colorcode.setFocusable(true);
        rl_colorcode.setFocusableInTouchMode(true);

        try {
            // One non-numeric value resets all four limits to -50, not only the one that failed.
            mPowerLimit_current = Integer.parseInt(SP.getString("powerlimit_current", "-50"));
            mPowerLimit_rssi = Integer.parseInt(SP.getString("limitline_rssi_value", "-50"));
            mPowerLimit_chp = Integer.parseInt(SP.getString("limitline_chp_value", "-50"));
            mPowerLimit_peak = Integer.parseInt(SP.getString("limitline_peak_value", "-50"));
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
            mPowerLimit_current = -50;
            mPowerLimit_rssi = -50;
            mPowerLimit_chp = -50;
            mPowerLimit_peak = -50;
        }

        try {
            // Stored in MHz and held in Hz: "1" gives 1,000,000. On a bad value the default is
            // written back as "1.0", which is what String.valueOf(1.0f) produces.
            mMeasureBW = Float.parseFloat(SP.getString("masureBW", "1"))*1000000f;
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
            mMeasureBW = 1000000f;

            //SETTING DATA UPDATE
            SharedPreferences.Editor mEdit1 = SP.edit();
            String chResult = String.valueOf(mMeasureBW/1000000f);
            mEdit1.putString("masureBW",chResult );
            mEdit1.apply();
        }

        mZoomlevel = Integer.parseInt(SP.getString("zoomlevel", "16"));
        mGPSSource = Integer.parseInt(SP.getString("GPSSource", "1"));
        mGPSNotation = Integer.parseInt(SP.getString("GPSNotation", "0"));
        mAlarmOnOff_map = SP.getBoolean("alarmsound_map", true);
        mAlarmOnOff_spectrum = SP.getBoolean("alarmsound_spectrum", true);
        mSound.setAlarmEnable(mAlarmOnOff_map);
        isPowerLimit_line_current = SP.getBoolean("isPowerLimit_line_current", true);
        isPowerLimit_line_rssi = SP.getBoolean("limitline_rssi_enable", true);
        isPowerLimit_line_chp = SP.getBoolean("limitline_chp_enable", true);
        isPowerLimit_line_peak = SP.getBoolean("limitline_peak_enable", true);
        mMin_graph = SP.getBoolean("min_trace", false);
        mMax_graph = SP.getBoolean("max_trace", false);

        // 250 is the default position; the marker-mode choice below treats any other value as a
        // user-set tracking position.
        m_nTrackingPos = Integer.parseInt(SP.getString("trackingpos", "250"));
        Log.d("MapsActivity", "onResume --- mGPSSource : " + mGPSSource);

        /* TDD */
        m_nTriggerSource = Integer.parseInt(SP.getString("tdd_triggersource", "2"));
        m_fGateDelay = Double.parseDouble(SP.getString("tdd_gate_delay", "2.1"));
        m_fGateLength = Double.parseDouble(SP.getString("tdd_gate_length", "0.5"));
        m_nStdSignal = Integer.parseInt(SP.getString("tdd_stdsignal", "2"));

        m_bGatedSweep = SP.getBoolean("tdd_gatedsweep", false);
        if( m_bGatedSweep == true )
        {
            mGatedSweepMode = "MeasureSweep";
        }
        else
        {
            mGatedSweepMode ="MeasureZero";
        }

        Log.d("MapsActivity", "OnResume mGatedSweepMode status -----> " + m_bGatedSweep + " / " + mGatedSweepMode );
        // The gated sweep mode is set before setSpectrumSetupData so that the update carries it.
        m_specData.setnGatedSweepMode(mGatedSweepMode);

        Log.d("MapsActivity", "-------- onResume setSpectrumSetupData");
        setSpectrumSetupData(m_specData); //update setting data

        mScreenLock = SP.getBoolean("screenlock", false);
        mAutoSaveTrace= SP.getBoolean("autosavetrace", false);
        mAutoSaveScreen= SP.getBoolean("autosavescreen", false);

        try {
            mMinMax_interval = Integer.parseInt(SP.getString("traceRefreshTime", "10"));
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
            // A non-numeric interval becomes 0, which turns off the periodic min/max reset below
            // while leaving min/max traces enabled.
            mMinMax_interval = 0;
        }

        alg_interval = Integer.parseInt(SP.getString("alg_interval", "3"));
        alg_grid_extensionRatio = Integer.parseInt(SP.getString("alg_gridratio", "10"));
        alg_gridCount = Integer.parseInt(SP.getString("alg_gridcount", "20"));
        alg_gridCount_res = Integer.parseInt(SP.getString("alg_gridcount_resnlls", "5"));
        // Fixed at 40; unlike the other alg_ values it is not read from preferences.
        alg_powerLimit = 40;
        alg_COMweight = Integer.parseInt(SP.getString("alg_comweight", "1000"));
        alg_isdebug = SP.getBoolean("alg_isdebug", false);
        alg_sig_lat = Double.parseDouble(SP.getString("alg_source_lat", "37.652677"));
        alg_sig_lng = Double.parseDouble(SP.getString("alg_source_lng", "126.899375"));
        screenlock_thres = Integer.parseInt(SP.getString("screenlock_thres", "10"));
        source_point = new LatLng(alg_sig_lat, alg_sig_lng);
        alg_source = source_point;
        // alg_loc_source is written through, not replaced, so it must already be non-null when
        // onResume runs.
        alg_loc_source.setLatitude(alg_source.latitude);
        alg_loc_source.setLongitude(alg_source.longitude);

        //USB 로 연결된 경우
        if (mConType.equals("usb")) {
            // The receiver is registered on every resume in USB mode; a failed registration is
            // only logged.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); // USB connect
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); // USB disconnect
            try {
                registerReceiver(mUsbReceiver, filter);
            } catch(Exception e){
                Log.e("MapsActivity", e.toString());
            }
            Log.d("MapsActivity", "#[USB]#  [USB Receiver] registerReceiver.");
        }

        //WiFi 로 연결된 경우 setting request
        if (mConType.equals("wifi")) {
            try {
                // Blocks the UI thread for 300 ms before the setup request in Wi-Fi mode.
                Thread.sleep(300);
            } catch (Exception e) {
            }
            request_SpectrumSetup();
        }
        else{
            Log.d("MapsActivity", "#[USB]#  isRetrying = " + isRetrying);
            // The first non-Wi-Fi resume sends the setup request and sets isRetrying. Later
            // resumes while it is still set show a progress dialog and return, skipping all of the
            // chart, map and timer setup below. isRetrying is not cleared in this method.
            if(!isRetrying){
                request_SpectrumSetup();
                isRetrying = true;
            }
            else{
                USBDeviceConnectProgressDialog = ProgressDialog.show(this,
                        null, null, true, true);
                USBDeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
                USBDeviceConnectProgressDialog.setCancelable(true);
                Log.d("MapsActivity", "#[USB]#  return onResume()");
                return;
            }
        }

        // Only modes 0, 1 and 2 are handled; any other value leaves the label and the bar as they
        // were.
        switch (mMeasureMode) {
            case 0: //rssi
                tv_map_measuremode.setText(R.string.measuremode_rssi);
                rl_chp_bar_parent.setVisibility(View.GONE);
                break;
            case 1: //chp
                tv_map_measuremode.setText(R.string.measuremode_chp);
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
                break;
            case 2: //peak
                tv_map_measuremode.setText(R.string.measuremode_peak);
                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
                break;
        }

        // The active limit is taken from the mode-specific values. This overrides the
        // "powerlimit_current" and "isPowerLimit_line_current" values read above.
        switch (mMeasureMode) {
            case 0: //rssi
                mPowerLimit_current = mPowerLimit_rssi;
                isPowerLimit_line_current = isPowerLimit_line_rssi;
                break;
            case 1: //chp
                mPowerLimit_current = mPowerLimit_chp;
                isPowerLimit_line_current = isPowerLimit_line_chp;
                break;
            case 2: //peak
                mPowerLimit_current = mPowerLimit_peak;
                isPowerLimit_line_current = isPowerLimit_line_peak;
                break;
        }

        Log.d("MapsActivity", "limit (onResume) = " + isPowerLimit_line_current + " / " + mPowerLimit_current);

        // Operation modes other than "0" and "1" leave m_bSpectrumClearanceMode and the
        // notification box unchanged.
        if(mOperationMode.equals("0")){
            m_bSpectrumClearanceMode = false;
            rl_notibox.setVisibility(View.GONE);
            mTAGSMode.equals("1");
        }
        else if(mOperationMode.equals("1")){
            m_bSpectrumClearanceMode = true;
            rl_notibox.setVisibility(View.GONE);
        }

        if( mMainSpectroType == 1 ) {
            fab_menu.collapse();
        }else{
            fab_menu.expand();
        }

        // For CA5G and ONA the spectrum values come from preferences. For other target types the
        // existing field values are used, and the parses below need them to be numeric.
        if (mTargetType.equals("CA5G")||mTargetType.equals("ONA")) {
            mRefLevel = SP.getString("mRefLevel", "0");
            mScale = SP.getString("mScale", "10");

            mCenterFreq = SP.getString("mCenterFreq", "2000");
            mStartFreq = SP.getString("mStartFreq", "2000");
            mStopFreq = SP.getString("mStopFreq", "2000");
            mSpan = SP.getString("mSpan", "10");
            mRBW = SP.getString("mRBW", "2000");
            mVBW = SP.getString("mVBW", "2000");
            mPreamp = SP.getString("mPreamp", "On");
            mAtten = SP.getString("mAtten", "20");

            Log.d("MapsActivity", "OnResume spectrum Value mCenterFreq = " + mCenterFreq);
            Log.d("MapsActivity", "OnResume spectrum value mRefLevel = " + mRefLevel);
            Log.d("MapsActivity", "OnResume spectrum value mScale = " + mScale);
        }

        // Screen lock is forced on once per activity instance for CA5G and ONA; the flag stops the
        // icon from being set again on later resumes.
        if((mTargetType.equals("CA5G")||mTargetType.equals("ONA"))&&!m_bCA5GScreenLock){
            m_bCA5GScreenLock = true;
            fab9_screenlock.setIcon(R.drawable.map_map_control_floating_unlock_down);
            fab9_screenlock.setColorNormalResId(R.color.white_menu);
            fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);

        }

        if(mTargetType.equals("CA5G")){
            tv_bottomInfo_preamp.setText(R.string.preamp1);
        }

        //////////////////////////////////////////
        /*
         * SPECTRUM graph
         */
        //////////////////////////////////////////

        // fall back to the default scale when the stored value is not numeric
        if(!EagleeyeUtils.isNumeric(mScale)){
            mScale = "10";
            Log.d("MapsActivity", "onResume wrong mScale value = " + mScale);
        }

        Log.d("MapsActivity", "onResume scale = " +mScale);

        // Only mScale is checked before parsing; a non-numeric mRefLevel or mSpan throws
        // NumberFormatException here.
        mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));

        if (mTargetType.equals("CA5G")||mTargetType.equals("ONA")) {
            int num=(int)Float.parseFloat(mRefLevel);
            tv_ColorTableStart.setText(String.valueOf(num));
            // The lower edge of the displayed range is ref level minus ten divisions: ref 0 with
            // scale 10 gives -100.
            tv_ColorTableEnd.setText(String.valueOf((int)(Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10)));

            Log.d("MapsActivity","spectrogram max min = "+ mRefLevel + " / " + (Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10));
            // Colour table entry a holds the colour for value -200 + a, so 300 entries cover -200
            // to 99. mColorTable must hold at least 300 entries.
            float cnt=-200;

            tv_ColorTableStart_spectro.setText(String.valueOf((int)Float.parseFloat(mRefLevel)));
            tv_ColorTableEnd_spectro.setText(String.valueOf((int)(Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10)));

            if(mOperationMode.equals ("0")) {
                //SPECTROGRAM DATA ARRAY SETTING - DASHBOARD
                for (int a=0; a<300; a++){
                    mColorTable[a]=getColor_spectro(cnt);
                    cnt++;
                }
                Log.d("MapsActivity","ih colorcode max min = "+ mRefLevel + " / " + (Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10));
            }else{

                Log.d("MapsActivity","sc colorcode poor = "+ m_strColorPoor + " / " + m_strColorExcellent);
                // Empty thresholds default to the edges of the displayed range: ref 0 with scale
                // 10 gives poor "-100" and excellent "0".
                if(m_strColorPoor.equals("")) {
                    m_strColorPoor= String.valueOf((int)(Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10));

                }
                if(m_strColorExcellent.equals("")){
                    m_strColorExcellent = String.valueOf((int)Float.parseFloat(mRefLevel) );
                }
                Log.d("MapsActivity","sc colorcode max min = "+ mRefLevel + " / " + (Float.parseFloat(mRefLevel)-Float.parseFloat(mScale)*10));
                for (int a=0; a<300; a++){
                    mColorTable[a]=getColor_spectro(cnt);
                    cnt++;
                }
            }

            // The tracking frequency is derived from the tracking position. It is shown on the
            // chart label only in Wi-Fi mode.
            long m_dbTrackingFreq = getFreq_TrackingPos(m_nTrackingPos);
            m_sTrackingFreq = String.valueOf(m_dbTrackingFreq);

            Log.d("MapsActivity", "onResume mCenterFreq chart Frequency = " + mCenterFreq + " / " + m_sTrackingFreq + "/ mMeasureBW = " + mMeasureBW);
            if (mConType.equals("wifi")) {
                tv_chartFrequency.setText(getString(R.string.mapsactivity_minispec_freq) + " " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
            }
        }

        Log.d("MapsActivity", "onResume mSpan = " + mSpan + " / mMeasureBW = " + mMeasureBW);

        mService.setChbw(mMeasureBW);
        RefreshSpectrumGraphInit();

        mService_rssi.setIsLimitLine(isPowerLimit_line_current);
        // The limit line takes the colour-bar colour that its level has within the current ref
        // level and scale.
        int color = cb.getColorCode(mPowerLimit_current, Float.parseFloat(mRefLevel),Float.parseFloat(mScale));
        mService_rssi.setLimitline(mPowerLimit_current, Float.parseFloat(mRefLevel),Float.parseFloat(mScale), color);

        Log.d("MapsActivity", "onResume mSpan = " + mSpan);
        // A position is passed when a marker is active or the tracking position differs from the
        // default 250; otherwise the overload without a position is used.
        if( m_nActiveMarkerNo > 0)
            mService.setmMeasureMode(mMeasureMode,m_nTrackingPos,isFullSpec);
        else if( m_nTrackingPos != 250 )
            mService.setmMeasureMode(mMeasureMode,m_nTrackingPos,isFullSpec);
        else
            mService.setmMeasureMode(mMeasureMode,isFullSpec);

        mService.setLimitline(mPowerLimit_current);
        mService.setIsLimitLine(isPowerLimit_line_current);

        /** MIN Max Trace & interval reset */
        mService.setMinMax_trace(mMin_graph,mMax_graph,mMinMax_interval);
        // Min/max traces are always reset once on resume, whatever the timer setting.
        mService.setminmax_reset();
        if (((mMin_graph || mMax_graph)) && (mMinMax_interval != 0)) {
            Log.d("MapsActivity", "timer_minmax new!! // mMinMax_interval = " + mMinMax_interval);
            // Any earlier timer is cancelled first so that two reset timers never run together.
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
            }
            timer_minmax = new Timer();
            // The first reset runs after 10 ms, then every interval seconds (10 gives 10,000 ms).
            // The task runs on the Timer's own thread, not on the UI thread.
            timer_minmax.schedule(new TimerTask() {
                @Override
                public void run() {
                    mService.setminmax_reset();
                }
            }, 10, mMinMax_interval * 1000);
        }
        else if (((mMin_graph || mMax_graph)) && (mMinMax_interval == 0)) {
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
            }
        } else {
            Log.d("MapsActivity", "timer_minmax Cancel ");
            // The extra reset happens only when a timer was actually running.
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
                mService.setminmax_reset();
            }
        }

        mService.setAlarmOnOff(mAlarmOnOff_map);

        Log.d("MapsActivity", "onResume - setChpBarWidth mSpan = " + mSpan);
        setChpBarWidth();

        //mock 설정 -- GPS source 가 instrument 일 경우
        //시작할 때 new로 다시 만들어줌, 그 외의 경우 destroy
        if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {

            try {
                mock = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
                Log.d("MapsActivity", "mock value = " + mock);
                if (!mock.connectNew()) {
                    new AlertDialog.Builder(mContext, 5)
                            .setMessage(R.string.mapsactivity_dialog_need_mocklocation)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    try {
                                        mContext.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, "Need for mock location permission. \n [Settings > Developer options > Mock location app > EagleEye]", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .show();
                }
                Log.d("MapsActivity", "[MOCK] new monk onResume");
                Log.d("MapsActivity", "[MOCK] mock = " + mock);
            } catch (Exception e) {
                Log.e("MapsActivity", e.toString());
                Toast.makeText(this, "Need for mock location permission. \n [Settings > Developer options > Mock location app > EagleEye]", Toast.LENGTH_LONG).show();
            }

        } else if (mock != null) {
            mock.shutdown();
            mock = null;
        }
        int mMapType_new = Integer.parseInt(SP.getString("maptype", "0"));

        // Chinese UI uses the LocationManager path and defaults to map type 1; every other
        // language uses the Google API path and defaults to map type 0. Either way, a stored
        // "maptype" wins over the default.
        if(m_strLanguage.equals("zh")){ //chinese selected
            mGPSLocationSource = LOC_SOURCE_LOCMNG;
            mMapType_new = Integer.parseInt(SP.getString("maptype", "1"));
        }
        else{ //normal cases
            mGPSLocationSource = LOC_SOURCE_GOOGLEAPI;
            mMapType_new = Integer.parseInt(SP.getString("maptype", "0"));
        }
        Log.d("MapsActivity", "mMapType_new = " + mMapType_new + " / mGPSLocationSource = " + mGPSLocationSource);

        Log.d("MapsActivity", "mMap@ onResume maptype old = " + mMapType);
        Log.d("MapsActivity", "mMap@ onResume maptype new = " + mMapType_new);

        //맵 타입이 바뀐 경우 기존 맵을 지우고 새로 지정
        if (mMapType_new != mMapType) {
            recordingStop(); // stop recording

            mMapType = mMapType_new;
            mMap = null;
            switch (mMapType_new) {
                case 0: // GoogleMap
                    SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap_fragment));
                    mMap = new GoogleMapView(mContext, mapFragment);
                    mapviewFlipper.setDisplayedChild(0);
                    Log.d("MapsActivity", "mMap@ onResume new GoogleMapView~");
                    break;
                case 1: // OSMMap
                    oMapVIew = (org.osmdroid.views.MapView) findViewById(R.id.osm_fragment);
                    loadingOSMmaps();
                    mMap = new OsmMapView(oMapVIew, mContext);
                    mapviewFlipper.setDisplayedChild(1);
                    Log.d("MapsActivity", "mMap@ onResume new OsmMapView~");
                    break;

            }
            // The coordinate notation is applied only when a new map is built.
            mMap.setGPSNotation(mGPSNotation);   //위도, 경도 표시 형식
        }

        if (mMapType == 0) {
            fab7_maptype.setVisibility(View.VISIBLE);
            fab8_offlinemap.setVisibility(View.GONE);
        }
        else{
            fab7_maptype.setVisibility(View.GONE);
            fab8_offlinemap.setVisibility(View.VISIBLE);
        }

        // Battery polling runs for every target type except CA4G. The first poll is after 10 s,
        // then every 5 s, and any earlier battery timer is cancelled first.
        if (!mTargetType.equals("CA4G")) {

            if (timer_battery != null) {
                timer_battery.cancel();
                timer_battery = null;
            }
            timer_battery = new Timer();

            Log.d("MapsActivity", "timer_battery is running!");
            timer_battery.schedule(new TimerTask() {
                @Override
                public void run() {
                    String strRet = sendEquiptBatteryStatusCmd("");
                    Log.d("MapsActivity", "usbtmc ret(batt) = " + strRet);
                    // Only numeric replies are shown. A trailing CR LF is stripped and "%" is
                    // appended, so "87\r\n" is shown as "87%".
                    if (strRet != "") {
                        Boolean bRet = EagleeyeUtils.isNumericDouble(strRet);
                        if (bRet == true) {
                            if (strRet != null) {
                                strRet = strRet.replace("\r\n", "");
                            }
                            strRet = strRet + "%";
                            tv_batterylevel.setText(strRet);
                        }
                    }
                }
            }, 10000, 5000);// 10s delay, 5s interval
        }

        //GPS enabled check
        if(!checkGPSenabled()){ // GPS disabled
            Log.d("MapsActivity", "onResume GPS check message");
            new AlertDialog.Builder(mContext, 5)
                    .setTitle(R.string.location_disable)
                    .setMessage(R.string.location_disable_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    })
                    .show();
        }

        // The callback is registered on whichever map is current, on every resume.
        mMap.onRewindmodeCallback(new IRewindmodeCallback() {

            @Override
            public void onRewindMarkerClick(String[] info) {
                // info must hold at least five entries; info[0] and info[4] are parsed as
                // integers.
                Log.d("MapsActivity", "rewind mode = " + info[0] + " / " + info[1] + " / " + info[2]+ " / " + info[3]+ " / " + info[4]);
                int truespectroSize = mTraceSpectroArray_forRewindmode.size();
                // When info[4] is at or beyond the number of stored traces, the chart shows the
                // last trace instead: with 10 traces and info[4] = 12, escapeIdx is -2 and chart
                // index 9 is used. Otherwise info[4] is used directly as the chart index.
                int escapeIdx = truespectroSize-Integer.parseInt(info[4]);
                int escapeIdxForChart = Integer.parseInt(info[4]);

                // fall back to the last stored trace when the marker index is out of range
                if(escapeIdx <= 0){
                    escapeIdxForChart = truespectroSize - 1;
                }
                Log.v("MapsActivity", "Marker click > spectroIndex = " + escapeIdx + "  / chartIndex = " + escapeIdxForChart);
                try {
                    // Failures while redrawing either chart for a marker are logged and otherwise
                    // ignored.
                    mService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(escapeIdxForChart));
                    mService_rssi.updateChart_forHisMode(mMaxTraceData, Integer.parseInt(info[0]), Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                }
                catch(Exception e)
                {
                    Log.e("MapsActivity",e.toString());
                }
            }

            @Override
            public void onRewindMarkerClick_index(int index) {
                setRewindPosition(index);
            }

            @Override
            public void OnRewindMapClick() {
            }
        });

        Log.d("MapsActivity", "SIG Location = LAT : "+source_point.latitude+", LNG : "+source_point.longitude);

        Log.d("MapsActivity", "### onResume~");
        Log.d("MapsActivity", "IP Addr = " + mAddr);
        Log.d("MapsActivity", "mGPSSource = " + mGPSSource);
        Log.d("MapsActivity", "mGPSNotation = " + mGPSNotation);
        Log.d("MapsActivity", "mSpectrumGraphTheme = " + mSpectrumGraphTheme);
        Log.d("MapsActivity", "mMasureMode = " + mMeasureMode);
        Log.d("MapsActivity", "mMasureBW = " + mMeasureBW);
        Log.d("MapsActivity", "mMin_graph = " + mMin_graph);
        Log.d("MapsActivity", "mMax_graph = " + mMax_graph);
        Log.d("MapsActivity", "mMinMax_interval = " + mMinMax_interval);
        Log.d("MapsActivity", "mPowerLimit_current = " + mPowerLimit_current);
        Log.d("MapsActivity", "mPowerLimit_rssi = " + mPowerLimit_rssi);
        Log.d("MapsActivity", "mPowerLimit_chp = " + mPowerLimit_chp);
        Log.d("MapsActivity", "mPowerLimit_peak = " + mPowerLimit_peak);
        Log.d("MapsActivity", "isPowerLimit_line_current = " + isPowerLimit_line_current);
        Log.d("MapsActivity", "isPowerLimit_line_rssi = " + isPowerLimit_line_rssi);
        Log.d("MapsActivity", "isPowerLimit_line_chp = " + isPowerLimit_line_chp);
        Log.d("MapsActivity", "isPowerLimit_line_peak = " + isPowerLimit_line_peak);
        Log.d("MapsActivity", "screenlock_thres = " + screenlock_thres);
        Log.d("MapsActivity", "mAlarmOnOff_map = " + mAlarmOnOff_map);
        Log.d("MapsActivity", "mAlarmOnOff_spectrum = " + mAlarmOnOff_spectrum);
        Log.d("MapsActivity", "alg_interval = " + alg_interval);
        Log.d("MapsActivity", "alg_grid_extensionRatio = " + alg_grid_extensionRatio);
        Log.d("MapsActivity", "alg_gridCount = " + alg_gridCount);
        Log.d("MapsActivity", "alg_gridCount_res = " + alg_gridCount_res);
        Log.d("MapsActivity", "alg_powerLimit = " + alg_powerLimit);
        Log.d("MapsActivity", "alg_COMweight = " + alg_COMweight);
        Log.d("MapsActivity", "mScreenLock = " + mScreenLock);

        //spectro signal log check
        if (isDebugMode){
            //data loading to check spectrogram is properly drawing or not
            if(spectroDataList != null){
                for(int i = 0; i < (250*100+49); i++){
                    spectroDataList.remove(i);
                }
            }
            for(int i = 0; i< ((500*100)+99);i++){
                double dValue = Math.random();
                // Math.random() is in [0, 1), so the index is always 200 to 209.
                int index = (int)(dValue*10)+200;
                if (index < 0)  index = 0;
                if (index > 299) index = 299;
                Log.d("MapsActivity", "SpectroLogging index = " + index);
                spectroDataList.add(mColorTable[index]);
            }
            int[] data=new int[spectroDataList.size()]; //new color data
            // The bitmap is 501 by 100 pixels, which is 50,100 colours.
            int w=501;
            int h=100;
            int lol=0;
            for(int a:spectroDataList)data[lol++]=a;
            Log.d("MapsActivity", "SpectroLogging > #3-1[data] = " + data.length + " / " +lol +" / " + w + " / " + h);
            Bitmap bm = null;
            try {
                Log.d("MapsActivity", "SpectroLogging > #3-2[data] = " + data.length + " / " + w + " / " + h);
                bm = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
            }catch(Exception e){
                Log.d("MapsActivity", e.getMessage());
            }
            try {
                SpectroMiniSurfaceView.drawSpectro(bm);
                SpectroMiniSurfaceView.invalidate();//repaint
            }catch(Exception e){}
        }
        Log.d("MapsActivity", "####### onResume! END!");
    }

}
