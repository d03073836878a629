package soltetec.viavi.com.eagleeye.ona800.GoTest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;

/**
 * Map screen that combines location updates, an instrument on wi-fi or USB, and spectrum, RSSI and
 * spectrogram views. Every onResume rebuilds its state from the default shared preferences.
 */
public class MapsActivity extends FragmentActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private int alg_COMweight;
    private int alg_gridCount;
    private int alg_gridCount_res;
    private int alg_grid_extensionRatio;
    private int alg_interval;
    private int alg_powerLimit;
    private double alg_sig_lat;
    private double alg_sig_lng;
    private ColorBar cb;
    private EditText et_color_excellent;
    private EditText et_color_poor;
    private FloatingActionButton fab9_screenlock;
    private FloatingActionsMenu fab_menu;
    private String mInstrumentConnectionType;
    private Timer mMinMaxTimer;
    private MockLocationProvider mMockProvider;
    private ChartService_rssi mService_rssi;
    private boolean mSkipGpsLockDebug;
    private SoundEffect mSound;
    private MapsSpectrogram mSpectrogram;
    private ChartService_spectrum mSpectrumChartService;
    private TextView mTvFpsDebug;
    private ViewFlipper mapviewFlipper;
    private RelativeLayout rl_chp_bar;
    private RelativeLayout rl_chp_bar_parent;
    private RelativeLayout rl_colorcode;
    private RelativeLayout rl_notibox;
    private int screenlock_thres;
    private LatLng source_point;
    private TextView tv_chartFrequency;
    private TextView tv_map_measuremode;
    private ProgressDialog mUsbConnectDialog = null;
    private boolean mStatusConnected = false;
    private boolean mPowerLimit_line_current = true;
    private boolean mPowerLimit_line_rssi = true;
    private boolean mPowerLimit_line_chp = true;
    private boolean mPowerLimit_line_peak = true;
    private boolean mTrace_min = false;
    private boolean mTrace_max = false;
    private boolean mTabletScreenLock = false;
    private boolean mAutoSaveTrace = false;
    private boolean mAutoSaveScreen = false;
    private boolean mAlarmOnOff_map = false;
    private boolean mAlarmOnOff_spectrum = false;
    private boolean mStatusOnStop = false;
    private boolean mStatusLeavingScreen = false;
    private boolean mGatedSweepActive = false;
    private boolean mStatusRetrying = false;
    private boolean mIsClearanceMode = false;
    private int mGPSSource = EagleeyeUtils.GPS_TABLET;
    private int mGPSNotation = 0;
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = -50;
    private int mPowerLimit_chp = -50;
    private int mPowerLimit_peak = -50;
    private int mTrace_interval = 10;
    private int mSpectrumGraphTheme = 0;
    private int mMeasureMode = 0;
    private int mMainSpectroType = 0;
    private int mConnectTimeoutRetriesLeft = 3;
    private int mTrackingPos = 250;
    private float mMeasureBW = 1.0F;
    private double mTDD_GateDelay = 0.0;
    private double mTDD_GateLength = 0.0;
    private double mTDD_StdSignal = 0.0;
    private boolean mInstrumentScreenLock = true;
    private String mOperationMode = "";
    private String mCenterFreq = "2020000000";
    private String mStartFreq = "2020000000";
    private String mStopFreq = "2020000000";
    private String mSpan = "20000";
    private String mRBW = "100000";
    private String mVBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp = "On";
    private String mAtten = "0";
    private String mGatedSweepMode = "1";
    private String mTrackingFreq = "";
    private String mColorPoor = "-130.00";
    private String mColorExcellent = "-70.00";
    private final Context mContext = this;
    private SpectrumSetupData mSetupData = new SpectrumSetupData();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int mZoomlevel = 15;
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // mInstrumentConnectionType must be set before the instrument asks this, otherwise
            // equals throws on null.
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // make sure we are not thinking that we are in the background
        mStatusOnStop = false;

        // Each return to the foreground gets a fresh budget of three connect retries.
        mConnectTimeoutRetriesLeft = 3;

        // prevent the colour edittexts from grabbing focus
        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();

        // also prevent the soft keyboard from popping up
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }, 100L);

        // start location updates, stop here if that is not possible
        if ( !startLocationUpdates() ) return;

        // load settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        mTvFpsDebug.setVisibility(prefs.getBoolean("ona800_fps_debug", false) ? View.VISIBLE : View.GONE);
        mSkipGpsLockDebug = prefs.getBoolean("ona800_skip_gps_lock_debug", false);

        // read settings from the preferences
        readResumeSettings(prefs);

        // Returns false only for USB while a retry is already in flight. In that case measure
        // mode, spectrum settings, the min/max timer, the GPS source and the map type keep their
        // previous values.
        if ( !connectToInstrument() ) return;

        // measure mode
        applyMeasureModeToScreen();

        // init the spectrogram and spectrum with parameters already set in the preferences
        applySpectrumSettings(prefs);

        // min/max hold timer
        applyMinMaxTraceTimer();

        // GPS source
        applyMockProvider();

        // map type
        applyMapType(prefs);

        startBatteryPoll();

        warnIfNoLocationSource();

        // rewind pins
        wireRewindMarkerCallback();
    }

    /**
     * read settings from the preferences
     */
    private void readResumeSettings(final SharedPreferences prefs) {
        // Both flags are cleared on every resume; the connection state is rebuilt from scratch.
        mStatusConnected = false;
        mStatusLeavingScreen = false;

        mSpectrumGraphTheme = Integer.parseInt(prefs.getString("spectrumtheme", "0"));
        // the default measure mode depends on the operation mode known before this read
        mMeasureMode = Integer.parseInt ( prefs.getString("measuremode", String.valueOf(mOperationMode.equals("0") ? 0 : 2)) );
        // mMeasureMode is read before this line, so its default comes from the operation mode of
        // the previous resume. On the very first resume the field still holds its initial value,
        // which is not "0", so the measure mode defaults to 2.
        mOperationMode = prefs.getString("OperationMode", "0");

        mapviewFlipper.setFocusable(true);
        rl_colorcode.setFocusable(true);
        rl_colorcode.setFocusableInTouchMode(true);

        try {
            // One unparsable value resets all four limits to -50, not only the bad one.
            mPowerLimit_current = Integer.parseInt(prefs.getString("powerlimit_current", String.valueOf(-50)));
            mPowerLimit_rssi = Integer.parseInt(prefs.getString("limitline_rssi_value", String.valueOf(-50)));
            mPowerLimit_chp = Integer.parseInt(prefs.getString("limitline_chp_value", String.valueOf(-50)));
            mPowerLimit_peak = Integer.parseInt(prefs.getString("limitline_peak_value", String.valueOf(-50)));
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable power limit in the preferences, using = " + -50, ex);
            mPowerLimit_current = -50;
            mPowerLimit_rssi = -50;
            mPowerLimit_chp = -50;
            mPowerLimit_peak = -50;
        }

        try {
            // The preference holds MHz and the field holds Hz, for example "1.5" -> 1500000.
            mMeasureBW = Float.parseFloat(prefs.getString("masureBW", "1")) * 1000000f;
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable measurement bandwidth in the preferences, using 1 MHz", ex);
            mMeasureBW = 1000000f;

            // write the preferences here!
            SharedPreferences.Editor prefEditor = prefs.edit();
            // Writes the repaired value back as "1.0" so the next resume parses it. The key is
            // spelled "masureBW" and must match wherever else it is read.
            prefEditor.putString("masureBW", String.valueOf(mMeasureBW / 1000000f));
            prefEditor.apply();
        }

        // Unlike the guarded reads above, these parses are unguarded, so each preference must hold
        // a valid number or onResume throws.
        mZoomlevel = Integer.parseInt(prefs.getString("zoomlevel", "16"));
        mGPSSource = Integer.parseInt(prefs.getString("GPSSource", "1"));
        mGPSNotation = Integer.parseInt(prefs.getString("GPSNotation", "0"));

        mAlarmOnOff_map = prefs.getBoolean("alarmsound_map", true);
        mAlarmOnOff_spectrum = prefs.getBoolean("alarmsound_spectrum", true);
        // The sound effect and the spectrum chart alarm both follow the map alarm setting.
        mSound.setAlarmEnable(mAlarmOnOff_map);

        // power limit lines and min/max hold
        mPowerLimit_line_current = prefs.getBoolean("isPowerLimit_line_current", true);
        mPowerLimit_line_rssi = prefs.getBoolean("limitline_rssi_enable", true);
        mPowerLimit_line_chp = prefs.getBoolean("limitline_chp_enable", true);
        mPowerLimit_line_peak = prefs.getBoolean("limitline_peak_enable", true);
        mTrace_min = prefs.getBoolean("min_trace", false);
        mTrace_max = prefs.getBoolean("max_trace", false);

        mTrackingPos = Integer.parseInt ( prefs.getString("trackingpos", String.valueOf(250)) );
        mTDD_GateDelay = Double.parseDouble(prefs.getString("tdd_delay", "2.1"));
        mTDD_GateLength = Double.parseDouble(prefs.getString("tdd_length", "0.5"));
        // Parsed as an int and then widened to double, so this preference must hold a whole
        // number; a value like "2.5" throws here.
        mTDD_StdSignal = Integer.parseInt(prefs.getString("tdd_stdsignal", "2"));
        mGatedSweepActive = prefs.getBoolean("tdd_gatedsweep", false);
        // The mapping is inverted: an active gated sweep sends "0" and an inactive one sends "1",
        // which is also the field's initial value.
        mGatedSweepMode = mGatedSweepActive ? "0" : "1";

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "measure mode = " + mMeasureMode + ", operation mode = " + mOperationMode + ", gps source = " + mGPSSource +  ", tracking pos = " + mTrackingPos + ", gated sweep = " + mGatedSweepActive + ", gated sweep mode = " + mGatedSweepMode);

        // The gated sweep mode must be stored before the setup data is shown.
        mSetupData.setnGatedSweepMode(mGatedSweepMode);
        // view to user
        setSpectrumSetupData(mSetupData);

        // tablet screenlock
        mTabletScreenLock = prefs.getBoolean("screenlock", false);

        mAutoSaveTrace = prefs.getBoolean("autosavetrace", false);
        mAutoSaveScreen = prefs.getBoolean("autosavescreen", false);

        try {
            mTrace_interval = Integer.parseInt(prefs.getString("traceRefreshTime", "10")) ;
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable min/max refresh interval in the preferences, using 0", ex);
            // 0 means no periodic reset, because the timer below is only started for a non-zero
            // interval.
            mTrace_interval = 0;
        }

        // map algorithm parameters
        alg_interval = Integer.parseInt(prefs.getString("alg_interval", "3"));
        alg_grid_extensionRatio = Integer.parseInt(prefs.getString("alg_gridratio", "10"));
        alg_gridCount = Integer.parseInt(prefs.getString("alg_gridcount", "20"));
        alg_gridCount_res = Integer.parseInt(prefs.getString("alg_gridcount_resnlls", "5"));
        // Fixed at 40 and not read from the preferences.
        alg_powerLimit = 40;
        alg_COMweight = Integer.parseInt(prefs.getString("alg_comweight", "1000"));
        alg_sig_lat = Double.parseDouble(prefs.getString("alg_source_lat", "37.652677"));
        alg_sig_lng = Double.parseDouble(prefs.getString("alg_source_lng", "126.899375"));
        screenlock_thres = Integer.parseInt(prefs.getString("screenlock_thres", "10"));

        // The source point comes from the stored coordinates, or the built-in defaults when none
        // are stored.
        source_point = new LatLng(alg_sig_lat,alg_sig_lng);
    }

    /**
     * connect to the instrument - wi-fi connects or requests usb
     */
    private boolean connectToInstrument() {
        // wi-fi
        if (mInstrumentConnectionType.equals("wifi")) {
            // give the connection some time before the first command
            settle(300L);
            // spectrum setup
            request_SpectrumSetup();
            return true;
        }

        // USB
        IntentFilter filter = new IntentFilter();
        // This custom action must match the one used for the USB permission request, or the
        // receiver never hears the reply.
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        try {
            // This registration runs on every USB resume before the retry check. A failure is only
            // logged, and the rest of the connection continues.
            registerReceiver(mUsbReceiver, filter);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb receiver = registered");
        } catch (Exception ex) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not register the usb receiver", ex);
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "usb retry in flight = " + mStatusRetrying);
        // only the first pass requests the setup, later passes wait for the retry already in flight
        if ( !mStatusRetrying ) {
            request_SpectrumSetup();
            mStatusRetrying = true;
        } else {
            mUsbConnectDialog = ProgressDialog.show(MapsActivity.this, null, null, true, true);
            mUsbConnectDialog.setContentView(R.layout.progress_layout);
            mUsbConnectDialog.setCancelable(true);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "waiting for the usb retry, skipping the rest of onResume");
            return false;
        }
        return true;
    }

    /**
     * measure mode
     */
    private void applyMeasureModeToScreen() {
        switch ( mMeasureMode ) {
            case 0:
                tv_map_measuremode.setText(R.string.measuremode_rssi);

                rl_chp_bar_parent.setVisibility(View.GONE);
                // Copies the mode-specific limit into the "current" limit used by the charts. Any
                // mode other than 0, 1 or 2 keeps the value read from "powerlimit_current".
                mPowerLimit_current = mPowerLimit_rssi;
                mPowerLimit_line_current = mPowerLimit_line_rssi;

                break;
            case 1:
                tv_map_measuremode.setText(R.string.measuremode_chp);

                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(0x4033FF00);

                mPowerLimit_current = mPowerLimit_chp;
                mPowerLimit_line_current = mPowerLimit_line_chp;

                break;
            case 2:
                tv_map_measuremode.setText(R.string.measuremode_peak);

                rl_chp_bar_parent.setVisibility(View.VISIBLE);
                rl_chp_bar.setBackgroundColor(0x4000FFF2);

                mPowerLimit_current = mPowerLimit_peak;
                mPowerLimit_line_current = mPowerLimit_line_peak;

                break;
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "limit line = " + mPowerLimit_line_current + " / " + mPowerLimit_current);

        // Clearance mode is on only for operation mode "1".
        mIsClearanceMode = mOperationMode.equals("1");
        rl_notibox.setVisibility(View.GONE);
        // The fab menu collapses only for spectrogram type 1 and expands for every other type.
        if ( mMainSpectroType == 1 ) fab_menu.collapse(); else fab_menu.expand();
    }

    /**
     * spectrum - Y axis, span, frequency, coloring
     */
    private void applySpectrumSettings(SharedPreferences prefs) {
        // On every resume that reaches this point, these preference defaults replace the field
        // initialisers. For example, the centre frequency falls back to "2000" and not to the
        // field's own value.
        mRefLevel = prefs.getString("mRefLevel", "0");
        mScale = prefs.getString("mScale", "10");
        mCenterFreq = prefs.getString("mCenterFreq", "2000");
        mStartFreq = prefs.getString("mStartFreq", "2000");
        mStopFreq = prefs.getString("mStopFreq", "2000");
        mSpan = prefs.getString("mSpan", "10");
        mRBW = prefs.getString("mRBW", "2000");
        mVBW = prefs.getString("mVBW", "2000");
        mPreamp = prefs.getString("mPreamp", "On");
        mAtten = prefs.getString("mAtten", "20");

        mInstrumentScreenLock = true;

        paintFab(fab9_screenlock, true, R.drawable.map_map_control_floating_unlock_down, R.drawable.map_map_control_floating_unlock_up);
        // The instrument screen is locked on every resume, and the fab shows the locked state to
        // match.
        mInstrument.write("SYSTem:TOUCh:LOCK");

        // These fallbacks run before the parseFloat calls below, so scale, ref level and span
        // cannot throw there. The frequency, RBW, VBW, preamp and attenuation strings are not
        // checked.
        if ( !EagleeyeConvert.isNumeric(mScale) ) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "unusable scale from the preferences = " + mScale + ", using = " + 10);
            mScale = "10";
        }
        if ( !EagleeyeConvert.isNumericDouble(mRefLevel) ) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "unusable ref level from the preferences = " + mRefLevel + ", using = " + 0);
            mRefLevel = "0";
        }
        if ( !EagleeyeConvert.isNumericDouble(mSpan) ) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "unusable span from the preferences = " + mSpan + ", using = " + 10);
            mSpan = "10";
        }

        // The reference level becomes the lower bound of the Y axis, and the scale sets the axis
        // step.
        float min = Float.parseFloat(mRefLevel);
        float scaleValue = Float.parseFloat(mScale);

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "centre freq = " + mCenterFreq + ", span = " + mSpan + ", ref level = " + mRefLevel + ", scale = " + mScale);
        mSpectrumChartService.setYAxis(min, scaleValue);
        mSpectrumChartService.setSpan(Float.parseFloat(mSpan));

        // colors/thresholds
        refreshColourScale();

        // spectrogram
        mSpectrogram.fillBlack();

        // coloring
        if ( mColorPoor.isEmpty() ) mColorPoor = "-130.00";
        if ( mColorExcellent.isEmpty() ) mColorExcellent = "-70.00";

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "color poor = " + mColorPoor + ", excellent = " + mColorExcellent);

        // Derived from the tracking position, which defaults to 250.
        mTrackingFreq = String.valueOf(getFreq(mTrackingPos));
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "tracking freq = " + mTrackingFreq + ", measure bw = " + mMeasureBW);
        // Over wi-fi only; on USB the label keeps its previous text.
        if (mInstrumentConnectionType.equals("wifi")) tv_chartFrequency.setText ( getString(R.string.mapsactivity_minispec_freq) + " " + MapsActivity.freqText(mTrackingFreq) );
        mSpectrumChartService.setChbw(mMeasureBW);

        applySpectrumGraphTheme();

        // now for the view
        mService_rssi.setIsLimitLine(mPowerLimit_line_current);
        // The limit line's colour is taken from where the limit sits on the current axis.
        int colorCode = cb.getColorCode(mPowerLimit_current, min, scaleValue);
        mService_rssi.setLimitline(mPowerLimit_current, min, scaleValue, colorCode);

        applyMeasureMode();
    }

    /**
     * min max hold timer
     */
    private void applyMinMaxTraceTimer() {
        mSpectrumChartService.setLimitline(mPowerLimit_current);
        mSpectrumChartService.setIsLimitLine(mPowerLimit_line_current);
        mSpectrumChartService.setMinMax_trace(mTrace_min, mTrace_max, mTrace_interval);
        mSpectrumChartService.setminmax_reset();

        boolean trace_minmax = mTrace_min || mTrace_max;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "min/max hold = " + trace_minmax + " / interval = " + mTrace_interval);

        // Cancels the previous timer, so repeated resumes never stack reset tasks.
        if ( mMinMaxTimer != null ) {
            mMinMaxTimer.cancel() ;
            mMinMaxTimer = null;
            // min/max hold is being turned off, reset the data now
            if ( !trace_minmax ) mSpectrumChartService.setminmax_reset();
        }
        // periodically reset the min/max traces
        if ( trace_minmax && mTrace_interval != 0 ) {
            mMinMaxTimer = new Timer();
            mMinMaxTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mSpectrumChartService.setminmax_reset();
                }
            }, 10L, mTrace_interval * 1000L);
        }
        // tablet speaker
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_map);
        setChpBarWidth();
    }

    /**
     * GPS source (instrument or tablet)
     */
    private void applyMockProvider() {
        if ( mGPSSource != EagleeyeUtils.GPS_INSTRUMENT ) {
            // A temporary provider is built only to call shutdown on the GPS provider name, so no
            // field from an earlier resume is needed to do it.
            MockLocationProvider provider = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
            provider.shutdown();
            mMockProvider = null;

            return;
        }

        try {
            mMockProvider = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "mock location provider = " + mMockProvider);
            // connectNew returning false means mock locations are not allowed, so the user is sent
            // to the developer options.
            if ( mMockProvider.connectNew() ) return;

            // mock locations have to be enabled in the developer options
            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(R.string.mapsactivity_dialog_need_mocklocation)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mContext.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            } catch (Exception ex) {
                                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not open developer options", ex);
                                Toast.makeText(mContext, R.string.mapsactivity_dialog_need_mocklocation, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .show();
        } catch ( Exception ex ) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not attach the mock location provider", ex);
            Toast.makeText(MapsActivity.this, R.string.mapsactivity_dialog_need_mocklocation, Toast.LENGTH_LONG).show();
        }
    }
}
