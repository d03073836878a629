package soltetec.viavi.com.eagleeye.ona800.GoTest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import soltetec.viavi.com.eagleeye.ona800.Maps.IRewindmodeCallback;

public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private LinearLayout ll_map_rssi_divider;
    private LinearLayout ll_map_spectro_divider;
    private ImageView iv_control_start;
    private ImageView iv_control_rewind;
    private ImageView iv_control_save;
    private ImageView iv_bottomInfo_gps;
    private TextView tv_chartFrequency;
    private FloatingActionButton fab7_maptype;
    private FloatingActionButton fab8_offlinemap;

    private LocationManager mLocationManager;
    private MapsFPS mMapsFps;
    private MockLocationProvider mMockProvider;

    private String mInstrumentConnectionType;
    private boolean mStatusConnected = false;
    private boolean mAutoSaveTrace = false;
    private String mLanguage;

    private boolean mStatusOnStop = false;
    private boolean mStatusRunning = false;
    private boolean mStatusLeavingScreen = false;
    private boolean mStatusGpsLock = false; // set true when the trace carries a latitude
    private boolean mGatedSweepActive = false;
    private boolean mStatusRewindMode = false;
    private boolean mStatusRetrying = false;
    private boolean mStatusHold = false;
    private boolean mRanTagsEnable = false;
    private boolean mIsTagsMode = false;

    private int mGPSSource = EagleeyeUtils.GPS_TABLET;
    private int mGPSNotation = 0;
    private int mMapType = 0;
    private int mMeasureMode = 0;
    private int mTrackingPos = 250;
    private int mGPSLocationSource = 1;
    private int mTraceParseErrorCount = 0;
    private float mMeasureBW = 1;
    private float mMaxTData = 0f;

    /**
     * These settings are parsed with parseLong and parseFloat for every trace, so they must stay
     * numeric text.
     */
    private String mCenterFreq = "2020000000";
    private String mSpan = "20000";
    private String mRBW = "100000";
    private String mVBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mHold = "0";
    private String mGatedSweepMode = "1";
    private String mTAGSSyncStatus = "";
    private String mTrackingFreq = "";

    private final Context mContext = this;
    private ArrayBlockingQueue<Trace> q_TraceDataQ = null;
    private ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;

    /**
     * These are reused by distanceTo so that it does not allocate on each call.
     */
    private final Location mScratchFrom = new Location("dummyprovider");
    private final Location mScratchTo = new Location("dummyprovider");
    private Location mPreLocation_forBearing = null;
    private Trace mTrace = new Trace();
    private TraceJSONParser mTraceParser = new TraceJSONParser();

    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private ArrayList<Double> mMaxTraceData = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode = new ArrayList<>();

    private ChartService_rssi mService_rssi;
    private ChartService_spectrum mSpectrumChartService;

    private IMap mMap;
    private GoogleApiClient mGoogleApiClient;

    private final Handler traceHandler = new ActivityHandler<>(this, DISPATCH_TRACE);

    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // The instrument counts as a network link only for the "wifi" connection type.
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    private void applyMapType(SharedPreferences sharedPreferences) {

        // The language alone picks the default map type and the location source: "zh" gives type 1
        // with source 2 (LocationManager), anything else gives type 0 with source 1 (fused
        // client).
        int mapType = "zh".equals(mLanguage) ? 1 : 0;

        mGPSLocationSource = mapType != 0 ? 2 : 1;
        // The preference is stored as a string, so it must hold an integer.
        int newmapType = Integer.parseInt(sharedPreferences.getString("maptype", String.valueOf(mapType)));

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "map type = " + mMapType + ", new map type = " + newmapType + ", location source = "
                + mGPSLocationSource);

        // The map view is rebuilt only when the type changes. Recording stops first, and the GPS
        // notation is applied again because the new view starts without it.
        if (newmapType != mMapType) {
            recordingStop();
            mMapType = newmapType;
            createMapView();
            mMap.setGPSNotation(mGPSNotation);
        }

        // The values flip here: type 0 shows the map type button and hides the offline map button,
        // and any other type does the reverse.
        mapType = mMapType == 0 ? 1 : 0;

        fab7_maptype.setVisibility(mapType != 0 ? View.VISIBLE : View.GONE);
        fab8_offlinemap.setVisibility(mapType != 0 ? View.GONE : View.VISIBLE);

    }

    private void startBatteryPoll() {
        mInstrument.startStatusPoll(traceHandler, MapsInstrument.tagsTypeFor(mIsTagsMode, mRanTagsEnable));
    }

    private void stopBatteryPoll() {
        mInstrument.stopStatusPoll();
    }

    private void warnIfNoLocationSource() {

        if (checkGPSenabled()) {
            return;
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "no location source, warning the user");

        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.location_disable)
                .setMessage(R.string.location_disable_msg)
                .setPositiveButton(R.string.ok, null)
                .show();

    }

    /**
     * Marker taps in rewind mode show that point's sweep and RSSI history. Taps on the map itself
     * do nothing.
     */
    private void wireRewindMarkerCallback() {

        mMap.onRewindmodeCallback(new IRewindmodeCallback() {

            @Override
            public void onRewindMarkerClick(String[] arrayList_MarkerRewind) {

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind marker snippet = " + Arrays.toString(arrayList_MarkerRewind));

                int rewindIndex = mTraceSpectroArray_forRewindmode.size();

                // This guard has to run before the clamp, because an empty list would clamp to -1.
                if (rewindIndex == 0) {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "no rewind sweeps loaded, nothing to show");
                    return;
                }

                int tScale = Integer.parseInt(arrayList_MarkerRewind[4]);
                // A marker index at or past the end falls back to the last loaded sweep. For
                // example, with 5 sweeps, index 7 gives 4.
                tScale = rewindIndex - tScale <= 0 ? rewindIndex - 1 : tScale;

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind chart index = " + tScale + " of " + rewindIndex);

                try {
                    mSpectrumChartService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(tScale));

                    mService_rssi.updateChart_forHisMode(mMaxTraceData, Integer.parseInt(arrayList_MarkerRewind[0]),
                            Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not show the rewound trace at index " + tScale, e);
                }

            }

            @Override
            public void OnRewindMapClick() {

            }

            @Override
            public void onRewindMarkerClick_index(int rewindIndex) {
                setRewindPosition(rewindIndex); // rewindIndex위치로 이동한다.
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        mStatusOnStop = true;
        mStatusRetrying = false;
        iv_control_start.clearAnimation();
        // The mock provider exists only for instrument GPS and is dropped here, so a restart has
        // to create it again.
        if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT && mMockProvider != null) {
            mMockProvider.shutdown();
            mMockProvider = null;
        }
        try {
            mSpectrumChartService.setIsLimitLine(false);
            // Only source 1 uses the fused client. Source 2 updates are removed in onPause.
            if (mGPSLocationSource == 1) {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                    iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_inactive);
                }
            }
        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not stop location updates", e);
        }
    }

    // 1. Close the connection to the instrument.
    // 2. Stop the location updates.
    // 3. Stop a running measurement.
    // 4. Save the trace if auto save is on.
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "onPause, location source = " + mGPSLocationSource);

        // Polling and chart updates stop before the connection closes.
        stopBatteryPoll();
        stopChartSchedule();
        mInstrument.close();
        mStatusConnected = false;

        // The USB receiver is unregistered only for a "usb" connection, so it must be registered
        // under the same condition.
        if (mInstrumentConnectionType.equals("usb")) {
            unregisterReceiver(mUsbReceiver);
        }

        // Remove location updates.
        if (mGPSLocationSource == 2 && mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }

        if (mStatusRunning) {

            mStatusRunning = false;
            iv_control_start.setImageResource(R.drawable.btn_map_control_start);
            iv_control_save.setImageResource(R.drawable.map_main_control_save_down);
            mMap.removePolylineAlg();
        }

        // The auto save runs after the live run has been stopped.
        if (mAutoSaveTrace) {

            mExporter.saveAutomatic();
        }

    }

    @Override
    protected void onDestroy() {

        mMapsFps.stop();

        // The gated sweep reset is written before the shutdown below, while the connection can
        // still carry it.
        if (mGatedSweepActive) {

            mInstrument.write("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero");
        }

        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        // The gated sweep preference is cleared on every exit, so the next start does not assume
        // it is on.
        prefEditor.putBoolean("tdd_gatedsweep", false);
        prefEditor.apply();

        mInstrument.shutdown();
        mSpectrumChartService.onFinish();

        try {
            // unregisterReceiver throws when the receiver is not registered, and that must not
            // block the rest of teardown.
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not unregister the battery receiver", e);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode != KeyEvent.KEYCODE_BACK) {

            return super.onKeyDown(keyCode, event);
        }


        Log.d("eagleeye.ona800.GoTest.MapsActivity", "back key, connected = " + mStatusConnected + ", running = " + mStatusRunning);

        // Leave at once only when nothing runs and nothing was recorded.
        if (!mStatusRunning && mMarkerArray.isEmpty()) {

            mStatusLeavingScreen = true;
            exitByBackKey();
        } else {

            new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.mapsactivity_dialog_isstop_title)
                    .setMessage(R.string.mapsactivity_dialog_isstop_message)
                    .setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            mStatusLeavingScreen = true;
                            exitByBackKey();
                        }
                    })
                    .setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            mExporter.promptAndSave(MapsExporter.Format.HUNTING);
                        }
                    })
                    .setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, null)
                    .show();

        }

        // The back key is always consumed, so the screen closes only through exitByBackKey.
        return true;
    }

    protected void exitByBackKey() {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "exit by back key, connected = " + mStatusConnected);
        // The caller gets RESULT_OK only while an instrument connection is up.
        setResult(mStatusConnected ? RESULT_OK : RESULT_CANCELED, getIntent());

        if (mGatedSweepActive) {
            mInstrument.write("SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero");
        }

        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        prefEditor.putBoolean("tdd_gatedsweep", false);
        prefEditor.apply();

        stopChartSchedule();
        finish();
    }

    private String getCurrentTimestamp() {
        return MapsExporter.currentTimestamp();
    }

    private Bitmap getCircleBitmap(int rssi) {

        // Map type 1 draws larger circles (25 rather than 15).
        return MapsGraphics.circle(rssi, mMapType == 1 ? 25 : 15);
    }

    private void setRewindMode(boolean b) {

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind mode = " + b + " / sweeps = " + mTraceSpectroArray.size() + " / breadcrumbs = " + mMarkerArray.size());

        // Entering rewind needs both recorded sweeps and breadcrumbs. Leaving rewind is always
        // allowed.
        if (b && (mTraceSpectroArray.isEmpty() || mMarkerArray.isEmpty())) {
            Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT)
                    .show();

        } else {

            mStatusRewindMode = b;
            iv_control_rewind.setImageResource(mStatusRewindMode ? R.drawable.map_main_control_rewind_active : R.drawable.map_main_control_rewind_up);
            ll_map_rssi_divider.setVisibility(mStatusRewindMode ? View.VISIBLE : View.GONE);
            ll_map_spectro_divider.setVisibility(mStatusRewindMode ? View.VISIBLE : View.GONE);

            if (b) {
                // Entering rewind ends a live run.
                if (mStatusRunning) {
                    mStatusRunning = false;
                    iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                    Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();
                }

                tv_chartFrequency.setText("");

                loadSpectrodata();

                mService_rssi.setXAxisToLast();

                mMap.removePolylineAlg();

            } else {

                // Leaving rewind discards the loaded sweep copies.
                mTraceSpectroArray_forRewindmode.clear();
                mService_rssi.setXAxisToInit();

                // The label says "center" only when the tracking frequency equals the center
                // frequency.
                int freqInt = mCenterFreq.equals(mTrackingFreq) ? R.string.mapsactivity_minispec_freq_center
                        : R.string.mapsactivity_minispec_freq;

                tv_chartFrequency.setText(getString(freqInt) + " " + freqText(mTrackingFreq));

            }

            mSpectrumChartService.setRewindMode(mStatusRewindMode);
            mMap.setRewindmode(mStatusRewindMode);

        }

    }

    /**
     * Both points use shared scratch Locations, so calls must not overlap across threads. The
     * result is in meters.
     */
    private float distanceTo(LatLng latlngStart, LatLng latlngStop) {

        mScratchFrom.setLatitude(latlngStart.latitude);
        mScratchFrom.setLongitude(latlngStart.longitude);

        mScratchTo.setLatitude(latlngStop.latitude);
        mScratchTo.setLongitude(latlngStop.longitude);

        return mScratchFrom.distanceTo(mScratchTo);
    }

    /**
     * This parses one trace message, applies the current setup to it, sets its position and queues
     * it.
     */
    private void onTraceReceived(Object object) {

        mMapsFps.onTraceReceived();

        // Non-string payloads are dropped without counting as a parse failure.
        if (!(object instanceof String)) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "trace message payload was not a string, payload = " + object);
            return;
        }

        mTrace = mTraceParser.parsing((String) object);

        // The failure count is checked before this parse result is used. After 31 failed parses in
        // a row, the next message forces a reconnect and full setup, and its trace is dropped even
        // if it parsed.
        if (mTraceParseErrorCount > 30) {
            // too many failed parses: reconnect and set the instrument up again
            mTraceParseErrorCount = 0;
            mInstrument.close();
            settle(100);
            request_SpectrumSetup();

        } else if (mTrace == null) {
            mTraceParseErrorCount++;

            Log.e("eagleeye.ona800.GoTest.MapsActivity", "trace parse failed, count = " + mTraceParseErrorCount);

        } else {

            mTraceParseErrorCount = 0;

            try {
                mTrace.setMasuremode(mMeasureMode);
                mTrace.setMasureBW((long) mMeasureBW);
                mTrace.setSpan(Long.parseLong(mSpan));
                mTrace.setmRBW(Float.parseFloat(mRBW));
                mTrace.setmVBW(Float.parseFloat(mVBW));

                // The maximum is taken at mTrackingPos, which is 250 by default.
                mTrace.setmMaxTraceData((float) mTrace.getMaxT(mTrackingPos));

                if (mMeasureMode == 2) {
                    if (mMapsFps != null) {
                        mMapsFps.setPeakPowerInfo("peak power span = " + mSpan + ", bandwidth = " + mMeasureBW
                                + ", window = " + mTrace.getmPeakWindowStart() + ".." + mTrace.getmPeakWindowStop() + ", peak at " + mTrace.getmMaxTraceDataIndex());
                    }
                }

                mTrace.setmMinTraceData((float) mTrace.getMinT());

                mTrace.setCenterFreq(Long.parseLong(mCenterFreq)); //"center Freq"对应的值
                mTrace.setFrequency(getFreq(mTrace.getmMaxTraceDataIndex()));

                mHold = mTrace.getHold();

                // A trace without a hold value leaves the previous hold state in place.
                if (mHold != null) {
                    mStatusHold = mHold.equals("1");
                    mSpectrumChartService.setHold(mStatusHold);
                    showHoldLabel(mStatusHold);

                    // Hold on the instrument ends a live run.
                    if (mStatusHold && mStatusRunning) {

                        iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                        Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();

                        mStatusRunning = false;

                    }

                }

                mMaxTData = mTrace.getmMaxTraceData();

                String gatedSweepMode = mTrace.getGatedSweepMode();
                if (gatedSweepMode != null) {
                    // Every gated sweep value other than "Off" counts as active. mGatedSweepMode
                    // then holds "0" for active and "1" for "Off", so the two values run opposite
                    // to the flag.
                    boolean zeroMode = !"Off".equals(gatedSweepMode);

                    mGatedSweepMode = zeroMode ? "0" : "1";

                    setGatedSweepActive(zeroMode);
                }

                if (mIsTagsMode) {

                    mTAGSSyncStatus = mTrace.getSyncStatus();
                }


            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not apply the current setup to the trace", e);
            }

            try {

                // A latitude degree equal to the literal string "null" means the instrument has no
                // fix. Only the latitude decides the lock flag.
                if ("null".equals(mTrace.getLatDeg())) {
                    mStatusGpsLock = false;
                } else {
                    mStatusGpsLock = true;

                    // Instrument coordinates are applied to the trace only when the instrument is
                    // the GPS source.
                    if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                        mTrace.setLatitude(EagleeyeConvert.ConvertDMSToDegree_5G(mTrace.getLatDeg(), mTrace.getLatMin(),
                                mTrace.getLatSec(), mTrace.getNS()));
                        mTrace.setLongitude(EagleeyeConvert.ConvertDMSToDegree_5G(mTrace.getLonDeg(), mTrace.getLonMin(),
                                mTrace.getLonSec(), mTrace.getEW()));

                        // lat/lng rounded to seven decimal places
                        double traceLatitude = Double.parseDouble(String.format(Locale.US, "%.7f", mTrace.getLatitude()));
                        double traceLongitude = Double.parseDouble(String.format(Locale.US, "%.7f", mTrace.getLongitude()));

                        mTrace.setLatLng(new LatLng(traceLatitude, traceLongitude));

                        // For "zh" the map, the trace and the mock provider all get the wgs2gcj
                        // result. Otherwise they get the unconverted degrees.
                        if ("zh".equals(mLanguage)) {
                            double[] traceLatLng_offset = EagleeyeConvert.wgs2gcj(traceLatitude, traceLongitude);
                            mTrace.setLatitude(traceLatLng_offset[0]);
                            mTrace.setLongitude(traceLatLng_offset[1]);
                            mTrace.setLatLng(new LatLng(traceLatLng_offset[0], traceLatLng_offset[1]));
                            pushMockLocation(traceLatLng_offset[0], traceLatLng_offset[1]);
                        } else {
                            pushMockLocation(mTrace.getLatitude(), mTrace.getLongitude());
                        }

                    }

                }


            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not read the instrument fix", e);
            }

            try {
                // Removing the oldest entry before adding keeps at most 10 recent traces here and
                // at most 7 in the averaging queue.
                if (q_TraceDataQ.size() > 9) {
                    q_TraceDataQ.poll();
                }

                if (q_TraceDataQ_forAVG.size() > 6) {
                    q_TraceDataQ_forAVG.poll();
                }

                // With a GPS source other than the instrument, each trace is placed at the last
                // known device location. Until one exists, the trace keeps whatever position it
                // parsed with.
                if (mGPSSource != EagleeyeUtils.GPS_INSTRUMENT && mPreLocation_forBearing != null) {

                    mTrace.setLatitude(mPreLocation_forBearing.getLatitude());
                    mTrace.setLongitude(mPreLocation_forBearing.getLongitude());
                    mTrace.setLatLng(
                            new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));

                }

                q_TraceDataQ.add(mTrace);
                q_TraceDataQ_forAVG.add(mTrace);

            } catch (Exception e) {
                // If placing or queueing fails, no current trace is kept.
                mTrace = null;
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not locate or queue the trace", e);
            }

        }

    }


}
