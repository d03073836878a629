package soltetec.viavi.com.eagleeye.GoTest;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumParser;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    final Context mContext = this;
    TextView tv_spectrumhold, tv_map_spectrumhold;

    private final ChartHandler chartHandler;

    ArrayBlockingQueue<Trace> q_TraceDataQ;
    ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG;

    boolean isConnected;
    private ProgressDialog DeviceConnectProgressDialog;

    Trace tra;
    TraceParser traceparser;

    private String m_strLanguage;
    private int mGPSSource;
    private boolean mAlarmOnOff_map;

    private int mMeasureMode;
    private float mMeasureBW;
    private String mCenterFreq, mSpan, mRBW, mVBW, mHold;

    private Location mPreLocation_forBearing;

    private float mMaxTData;

    private SocketClient ssocket;
    private boolean isRunning, isFullSpec;
    private Timer timer, timer_spec;
    private int watchdog_cnt, retryCnt;

    private boolean m_GPSLockStatus;

    private int m_nTrackingPos;

    private DeviceTask deviceTask;
    private ChartService_spectrum mService;

    private boolean isMODEIA, isHold;

    private ImageView iv_control_start;
    private ImageView iv_bottomInfo_freq;

    private String mConType;

    MockLocationProvider mock;
    SoundEffect mSound;

    Handler mHandler_showConlost;

    /**
     * Dispatches on message what: 0 connected, 1 trace data, 2 disconnected, 3 spectrum setup. Any
     * other value is ignored.
     */
    private void trace_handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 0: // socket connected
                Log.d("MapsActivity", "~~! @#@# SIMSOCK_CONNECTED");
                // mConType must be non-null here and in every case that compares it.
                if (mConType.equals("wifi")) {
                    ssocket.sendString((byte) -126, null);
                    if (!isMODEIA) {
                        ssocket.sendString((byte) 97, "MODE:IA");
                        isMODEIA = true;
                    }
                    Log.d("MapsActivity", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_CMD");

                    try {
                        // The short pause separates the first commands from the -124 send. An
                        // interrupt is ignored.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    ssocket.sendString((byte) -124, null);
                    Log.d("MapsActivity", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_LOGGING_START");
                    // Cancelling any earlier timer keeps a reconnect from leaving two timers
                    // posting chart messages.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // This fires every 150 ms after a 10 ms delay and drives the chart
                            // refresh.
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                            // watchdog: reset whenever trace data arrives
                            watchdog_cnt++;
                            // Exceeding 100 means 101 ticks of 150 ms without a trace, about 15 s
                            // of silence, before the socket is dropped.
                            if (watchdog_cnt > 100) {
                                try {
                                    timer.cancel();
                                    ssocket.setConnected(false);
                                    Log.d("MapsActivity", "watchDog bark >>> ssocket mConnected false");
                                    if (ssocket != null) {
                                        if (ssocket.isAlive()) {
                                            ssocket.closeSocket();
                                        }
                                    }
                                    Thread.sleep(300);

                                    Log.d("MapsActivity", "retryCnt >>> " + retryCnt);
                                    // retryCnt is reset to 3 on every successful connect; the
                                    // dialog path also sets it back to 3.
                                    if (retryCnt > 0) {
                                        mHandler_showConlost.sendEmptyMessage(1);

                                    } else {
                                        showConnectionLostDialog();
                                        retryCnt = 3;
                                    }
                                } catch (Exception e) {
                                    Log.e("MapsActivity", "SIMSOCK_CONNECTED Exception");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 10, 150);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                        }
                    }, 10, 150);
                }

                // The previous timer_spec is cancelled first so only one repeating sender exists.
                if (timer_spec != null) {
                    timer_spec.cancel();
                    timer_spec = null;
                }

                timer_spec = new Timer();
                Log.d("MapsActivity", "timer_test is running!");
                // Resends -126 every second after a 2 s delay, but only on wifi while the socket
                // reports connected.
                timer_spec.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (mConType.equals("wifi")) {
                            if (ssocket != null) {
                                if (ssocket.isConnected()) {
                                    ssocket.sendString((byte) -126, null);
                                }
                            }
                        }
                    }
                }, 2000, 1000);

                iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);

                // The connected state, retry budget and alarm flags are set only after both timers
                // have been started.
                isConnected = true;
                retryCnt = 3;
                mSound.setAlarmEnable(mAlarmOnOff_map);
                mService.setAlarmOnOff(mAlarmOnOff_map);

                break;

            case 1: // trace data received
                try {
                    // The watchdog is cleared before any checks, so an oversized or unparsable
                    // payload still counts as a sign the link is alive.
                    watchdog_cnt = 0;

                    String data = (String)inputMessage.obj;

                    // Payloads over 10000 characters are dropped unparsed and leave the queues and
                    // hold state untouched.
                    if (data.length() > 10000){
                        return;
                    }
                    else {
                        tra = null;
                        tra = traceparser.parsing(data);
                    }

                    if(tra == null){
                        Log.e("MapsActivity", "~~! Parsing ERROR");
                        return;
                    }

                    tra.setMasuremode(mMeasureMode);
                    tra.setMasureBW((long) mMeasureBW); // set Calc BW

                    // mSpan, mRBW, mVBW and mCenterFreq must hold numeric text. Parse failures are
                    // not caught by this case's handler.
                    tra.setSpan( Long.valueOf(mSpan));

                    tra.setmRBW(Float.parseFloat(mRBW));
                    tra.setmVBW(Float.parseFloat(mVBW));

                    tra.setmMaxTraceData((float) tra.getMaxT(m_nTrackingPos));
                    tra.setmMinTraceData((float) tra.getMinT());
                    tra.setCenterFreq(Long.valueOf(mCenterFreq));
                    long freq = getFreq(tra.getmMaxTraceDataIndex());
                    tra.setFrequency(freq);

                    //##  Set Hold
                    mHold = tra.getHold();
                    // A hold value of "1" turns hold on and any other value turns it off. A null
                    // value leaves the current hold state unchanged.
                    if (mHold != null){
                        if (mHold.equals("1")){
                            isHold = true;
                            mService.setHold(true);

                            if (isFullSpec){
                                tv_map_spectrumhold.setVisibility(View.VISIBLE);
                                tv_spectrumhold.setVisibility(View.GONE);
                            } else {
                                tv_spectrumhold.setVisibility(View.VISIBLE);
                                tv_map_spectrumhold.setVisibility(View.GONE);
                            }

                            // Entering hold also stops the running state once and switches the
                            // control button back to its start image.
                            if (isRunning){
                                iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                                Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();
                                isRunning = false;
                            }
                        } else {
                            isHold = false;
                            mService.setHold(false);

                            if (isFullSpec){
                                tv_map_spectrumhold.setVisibility(View.GONE);
                            } else {
                                tv_spectrumhold.setVisibility(View.GONE);
                            }
                        }
                    }

                    mMaxTData = tra.getmMaxTraceData();

                    if (mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                        try {
                            // A degree string of exactly "0.00" means the instrument has no fix.
                            // Other zero spellings such as "0" do not match.
                            if (!tra.getLatDeg().equals("0.00")) {
                                    tra.setLatitude( EagleeyeUtils.ConvertDMSToDegree(tra.getLatDeg(), tra.getLatMin(), tra.getLatSec(), tra.getNS()) );
                                    tra.setLongitude( EagleeyeUtils.ConvertDMSToDegree(tra.getLonDeg(), tra.getLonMin(), tra.getLonSec(), tra.getEW()) );

                                    double fLat = tra.getLatitude();
                                    double fLong = tra.getLongitude();

                                    // Formatting and parsing again rounds to 7 decimals, for
                                    // example 37.123456789 becomes 37.1234568.
                                    String strTmpLat = String.format("%.7f", fLat);
                                    String strTmpLong = String.format("%.7f", fLong);

                                    tra.setLatLng(new LatLng( Double.parseDouble(strTmpLat), Double.parseDouble(strTmpLong) ));

                                    Log.d("MapsActivity", "Latitude from Instrument(CA4G) = " + tra.getLatLng().latitude + " / " + strTmpLat);
                                    Log.d("MapsActivity", "Longitude from Instrument(CA4G) = " + tra.getLatLng().longitude + " / " + strTmpLong);

                                    // Only for language "zh" are the coordinates converted with
                                    // wgs2gcj before use. Either way the final position is fed to
                                    // the mock provider.
                                    if (m_strLanguage.equals("zh")) {
                                        double[] fTmpGeo = EagleeyeUtils.wgs2gcj(tra.getLatLng().latitude, tra.getLatLng().longitude);

                                        try {
                                            Log.d("MapsActivity", "wgs2gcj Latitude from Instrument = " + fTmpGeo[0] + "/ offset = " + (tra.getLatLng().latitude - fTmpGeo[0]));
                                            Log.d("MapsActivity", "wgs2gcj Longitude from Instrument= " + fTmpGeo[1] + "/ offset = " + (tra.getLatLng().longitude - fTmpGeo[1]));
                                            tra.setLatitude( fTmpGeo[0]);
                                            tra.setLongitude( fTmpGeo[1]);
                                            tra.setLatLng( new LatLng( tra.getLatitude(), tra.getLongitude()));

                                            mock.pushLocation(fTmpGeo[0], fTmpGeo[1]);
                                        } catch (Exception e) {
                                            Log.d("MapsActivity", "from Instrument err= " + e.getMessage());
                                        }

                                    } else {
                                        mock.pushLocation(tra.getLatitude(), tra.getLongitude());
                                    }

                                    m_GPSLockStatus = true;
                            } else {
                                m_GPSLockStatus = false;
                            }
                        } catch (Exception e) {
                            Log.e("MapsActivity", e.toString());
                        }
                    } else {
                        m_GPSLockStatus = false;
                    }

                    // Polling one entry before the add below keeps q_TraceDataQ at no more than 10
                    // traces. For example, size 10 drops to 9 and the add brings it back to 10.
                    if(q_TraceDataQ.size() != 0) {
                        if (q_TraceDataQ.size() > 9){
                            q_TraceDataQ.poll();
                        }
                    }

                    // The averaging queue is trimmed the same way but holds at most 7 traces.
                    if(q_TraceDataQ_forAVG.size() != 0) {
                        if (q_TraceDataQ_forAVG.size() > 6){
                            q_TraceDataQ_forAVG.poll();
                        }
                    }

                    // Without instrument GPS the trace takes the last stored device location.
                    // While that is null, the trace gets no position here.
                    if (mGPSSource != EagleeyeUtils.GPS_INSTRUMENT) {
                        if(mPreLocation_forBearing != null) {
                            try {
                                tra.setLatitude( mPreLocation_forBearing.getLatitude());
                                tra.setLongitude( mPreLocation_forBearing.getLongitude());
                                tra.setLatLng( new LatLng( mPreLocation_forBearing.getLatitude(),  mPreLocation_forBearing.getLongitude()));
                            } catch (Exception e){
                                e.getStackTrace();
                            }
                        }
                    }

                    // The same Trace object goes into both queues, so changing it through one
                    // queue changes what the other holds.
                    q_TraceDataQ.add(tra);
                    q_TraceDataQ_forAVG.add(tra);

                } catch (ClassCastException e){
                    Log.e("MapsActivity", e.toString());
                }

                break;

            case 2: // socket disconnected

                Log.i("MapsActivity", "~~! ssocket DISCONNECTED");

                iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_freq_inactive);

                isConnected = false;
                // After ssocket is set to null, timer_spec keeps running but sends nothing.
                if (mConType.equals("wifi")) {
                    try {

                        if (timer != null)
                            timer.cancel();

                        if (ssocket != null && ssocket != null) {
                            if (ssocket.isAlive()) {
                                ssocket.closeSocket();
                            }
                        }
                        timer = null;
                        ssocket = null;
                    } catch (Exception e) {
                        Log.e("MapsActivity", "SIMSOCK_DISCONNECTED Exception");
                        Log.e("MapsActivity", e.toString());
                    }
                } else {
                    // Connection types other than wifi close through deviceTask instead of the
                    // socket.
                    deviceTask.close();
                }

                mService.setAlarmOnOff(false);

                break;

            case 3: // spectrum setup data received

                Log.i("MapsActivity", "~~! ssocket SIMSOCK_DATA_SPEC");
                String data2 = (String)inputMessage.obj;
                Log.i("MapsActivity", data2);

                // Setup values are applied before the connect progress dialog is dismissed. Errors
                // from the dismiss are ignored.
                SpectrumParser spectrumparser = new SpectrumParser();
                setSpectrumSetupData(spectrumparser.parsing(data2));

                try {
                    if(DeviceConnectProgressDialog.isShowing()){
                        DeviceConnectProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                }

                break;

            default:
                break;
        }
    }
}
