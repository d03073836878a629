/*
 * Drives a spectrum-analyzer screen from a measuring device reached over a Wi-Fi socket or over
 * USB, turning the device's messages into chart traces. Each of the two handlers reacts to four
 * message codes: 0 for connected, 1 for a trace, 3 for setup data and 2 for disconnected.
 * trace_handleMessage parses plain-text traces and trace5G_handleMessage parses JSON traces. On
 * connect, a Timer posts empty messages to chartHandler at a fixed rate, and on Wi-Fi it also
 * counts watchdog ticks that each received trace resets to zero. setupSpectrumSetup copies the
 * launching Intent's extras into the setting fields and m_specData. Parsed traces are stamped with
 * the current settings and kept in a ten-entry queue for the marker feature.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.GoTest.TraceParser;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;

/**
 * The setting fields below are shared by both message handlers and by the timer threads, so a
 * change to one field affects trace stamping, sweep-mode checks and hold handling together.
 */
public class SpectrumControl_backup extends Activity {
    /**
     * Every timer tick, on both connection types, posts an empty message to this handler, so its
     * tick rate is the chart refresh rate.
     */
    private final ChartHandler chartHandler;
    // view & control
    private ChartService_spectrum_control mService;
    /**
     * Shown while the device reports hold "1" and hidden (GONE) for any other non-null hold value.
     */
    TextView tv_spectrumhold;
    // setting values
    private int mMeasureMode = 0;
    private float mMeasureBW = (float) 1.0;
    private int mSweepMode = 0;
    /**
     * Passed to Trace.getMaxT on every trace to pick the tracked maximum.
     */
    private int mTrackingPos = 250;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    /**
     * The frequency strings are filled from Intent extras and parsed as longs on every trace, so a
     * non-numeric value makes the trace-stamping step throw.
     */
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mStopFreq = "";
    private String mSpan = "";
    /**
     * Parsed as a float per trace; values of 100000 or more force sweep mode 1 back to 0 in the
     * plain-text handler.
     */
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp = "0";
    private String mAtten = "0";
    private String mExoff = "0";
    private String mAttenMode = "0";
    private String mExoffMode = "0";
    private String mRBWMode = "0";
    private String mVBW = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAVG = "0";
    private String mSweep = "0";
    /**
     * Overwritten by each trace's hold flag, so the device, not this screen, decides the hold
     * state.
     */
    private String mHold = "0"; // "1": Hold
    private String mGatedSweepMode = "1";

    private boolean mAlarmOnOff_spectrum = false;

    /**
     * While isHold is true, setup updates skip the min/max envelope reset so held curves stay
     * intact.
     */
    private boolean isHold = false;
    private boolean isSetHold = false;

    // socket
    private SocketClient ssocket = null;
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;
    // Timer
    private int watchdog_cnt;
    /**
     * timer drives chart refresh and the watchdog; timer_spec re-sends a command byte every second
     * on Wi-Fi. Each is cancelled and recreated on every connect so a reconnect does not stack
     * tasks.
     */
    private Timer timer;
    private Timer timer_spec;

    Trace tra = new Trace();
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();
    SpectrumSetupData m_specData = new SpectrumSetupData();

    // for marker
    ArrayBlockingQueue<Trace> q_TraceDataQ;

    /**
     * Always the latest successfully stamped trace, the same object just added to q_TraceDataQ.
     */
    Trace tracedata_forMarker;
    // for marker -- end

    // for connection lost
    boolean isConnected;
    Handler mHandler_showConlost;
    /**
     * Reset to 3 on every connect and after the connection-lost dialog; while it is above 0, a
     * watchdog expiry only messages mHandler_showConlost instead of showing the dialog directly.
     */
    private int retryCnt;

    // for connection check
    private ProgressDialog DeviceConnectProgressDialog;

    private DeviceTask deviceTask;
    private String mConType;
    private boolean mTDD_isGatedSweepOn;

    /**
     * Handles messages for the plain-text trace protocol, chosen by inputMessage.what. Connect
     * starts the timers, trace data builds a Trace, setup data refreshes the chart, and disconnect
     * tears the link down.
     */
    private void trace_handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 0:
                Log.d("SpectrumControl", "~~! @#@# SIMSOCK_CONNECTED");
                // has been connected
                if (mConType.equals("wifi")) {
                    // wifi(socket) case
                    ssocket.sendString((byte) -126, null);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    ssocket.sendString((byte) -124, null);
                    Log.d("SpectrumControl", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_LOGGING_START");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    // The first tick comes after 10 ms and the rest every 150 ms; each tick
                    // refreshes the chart and advances the watchdog.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                            watchdog_cnt++;
                            // 101 ticks without data at 150 ms each is about 15 s of silence
                            // before the link is treated as lost.
                            if (watchdog_cnt > 100) {
                                try {
                                    timer.cancel();
                                    ssocket.setConnected(false);
                                    Log.d("SpectrumControl", "watchDog bark >>> ssocket mConnected false");
                                    if (ssocket != null) {
                                        if (ssocket.isAlive()) {
                                            ssocket.closeSocket();
                                        }
                                    }
                                    // Waits 300 ms after closing the socket before reporting the
                                    // loss.
                                    Thread.sleep(300);
                                    Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);
                                    // Show connection lost dialog
                                    if (retryCnt > 0)
                                        mHandler_showConlost.sendEmptyMessage(1);
                                    else {
                                        // retries used up
                                        showConnectionLostDialog();
                                        // After the dialog the retry budget is refilled, so the
                                        // next loss again goes through mHandler_showConlost first.
                                        retryCnt = 3;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 10, 150);
                } else {

                    // usb case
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
                    }, 30, 80);
                    // usb case - end
                }
                if (timer_spec != null) {
                    timer_spec.cancel();
                    timer_spec = null;
                }
                timer_spec = new Timer();
                Log.d("SpectrumControl", "timer_test is running!");
                // The task starts after 2 s and repeats every 1 s; it runs for both connection
                // types but only sends on Wi-Fi with a live socket.
                timer_spec.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mConType.equals("wifi") && ssocket != null) {
                            ssocket.sendString((byte) -126, null);
                        }
                    }
                }, 2000, 1000);

                isConnected = true;
                retryCnt = 3;

                // Alarm
                mService.setAlarmOnOff(mAlarmOnOff_spectrum);
                break;

            case 1:
                // has been receiving data
                // update trace
                watchdog_cnt = 0;

                String data = (String) inputMessage.obj;

                // Payloads longer than 10000 characters are dropped, leaving the previous chart
                // data in place.
                if (data.length() > 10000) {
                    return;
                }

                tra = null;

                // A null result means the text could not be parsed; returning leaves tra null and
                // the queue untouched.
                tra = traceparser.parsing(data);
                if (tra == null) {
                    Log.e("SpectrumControl", "~~! Parsing ERROR");
                    return;
                }
                try {
                    // Stamps the trace with the current settings. A span or RBW that is not
                    // numeric throws here, and the catch below discards the trace.
                    tra.setMasuremode(mMeasureMode);
                    tra.setMasureBW((long) (mMeasureBW));
                    tra.setSpan(Long.valueOf(mSpan));
                    tra.setmRBW(Float.parseFloat(mRBW));

                    // Example: mSweepMode 1 with mRBW "100000" gives 100000 >= 100000, so sweep
                    // mode is switched back to 0. With "30000" it stays 1.
                    if (mSweepMode == 1 && Float.parseFloat(mRBW) >= 100e3f) {
                        Log.d("SpectrumControl", "change mSweepMode to normal");
                        updateSweepModeAuto(0);
                    }

                    // Min and max are computed from the trace's own data, with mTrackingPos
                    // steering the max search.
                    tra.setmMaxTraceData((float) tra.getMaxT(mTrackingPos));
                    tra.setmMinTraceData((float) tra.getMinT());

                    tra.setCenterFreq(Long.valueOf(mCenterFreq));
                    // Converts the index of the maximum sample to a frequency, so markers can show
                    // where the peak sits.
                    long freq = getFreqtolong(tra.getmMaxTraceDataIndex());
                    tra.setFrequency(freq);
                    mHold = tra.getHold();
                    // A null hold flag leaves the previous hold state and label unchanged.
                    if (mHold != null) {
                        if (mHold.equals("1")) {
                            isSetHold = true;
                            isHold = true;
                            mService.setSpectrumHold(true);
                            tv_spectrumhold.setVisibility(View.VISIBLE);

                        } else {
                            isSetHold = false;
                            isHold = false;

                            mService.setSpectrumHold(false);
                            tv_spectrumhold.setVisibility(View.GONE);

                        }
                    }

                    // Once the queue holds 10 traces, the oldest is dropped before adding, so the
                    // window never grows past ten.
                    if (q_TraceDataQ.size() != 0 && q_TraceDataQ.size() > 9) {
                        q_TraceDataQ.poll();
                    }

                    q_TraceDataQ.add(tra);
                    tracedata_forMarker = tra;
                } catch (Exception e) {
                    // Any failure while stamping discards this trace; if it happens before the
                    // add, the queue and marker trace keep the previous values.
                    tra = null;
                    Log.e("SpectrumControl", e.toString());
                }

                break;

            // Setup data from the device is parsed into a SpectrumSetupData and pushed to the
            // chart. Min/max envelopes restart so they reflect the new settings, unless hold is
            // active.
            case 3:
                // has been receiving spectrum setup data
                Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");
                String specdata = (String) inputMessage.obj;

                Log.d("SpectrumControl", "data length = " + specdata.length());
                Log.i("SpectrumControl", specdata);

                SpectrumParser spectrumparser = new SpectrumParser();
                SpectrumSetupData specData = spectrumparser.parsing(specdata);

                updateChart(specData);
                // MIN MAX Reset
                if (!isHold) {
                    try {
                        if (mMin_graph) {
                            mService.setMin_reset();
                        }
                        if (mMax_graph) {
                            mService.setMax_reset();
                        }
                    } catch (Exception e) {

                    }
                }

                // Errors here are ignored so that an absent dialog cannot abort message handling.
                try {
                    if (DeviceConnectProgressDialog.isShowing())
                        DeviceConnectProgressDialog.dismiss();
                } catch (Exception e) {

                }
                break;

            // Tears down the active link. On Wi-Fi the timer and socket are cancelled, closed and
            // nulled so the next connect builds fresh ones; on USB the device task is closed and
            // released.
            case 2:
                // has been disconnected
                Log.i("SpectrumControl", "~~! ssocket DISCONNECTED");
                isConnected = false;

                DeviceConnectProgressDialog.dismiss();
                if (mConType.equals("wifi")) {
                    try {
                        timer.cancel();
                        if (ssocket != null) {
                            if (ssocket.isAlive()) {
                                ssocket.closeSocket();
                            }
                        }
                        timer = null;
                        ssocket = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // usb
                } else {
                    deviceTask.close();
                    deviceTask = null;
                }
                // The alarm is switched off whenever the link drops.
                mService.setAlarmOnOff(false);

                break;
        }
    }

    /**
     * Reads each setting from the launching Intent into both the matching field and m_specData,
     * then applies the gated-sweep preference and pushes the result with updateChart5G. Any
     * exception, such as missing extras, stops the copy at that point and is only logged, so
     * fields read earlier keep their new values.
     */
    private void setupSpectrumSetup() {
        Intent it = getIntent();
        try {
            mCenterFreq = it.getExtras().getString("mCenterFreq");
            m_specData.setLiCenterFreq(mCenterFreq);
            mStartFreq = it.getExtras().getString("mStartFreq");
            m_specData.setLiStartFreq(mStartFreq);
            mStopFreq = it.getExtras().getString("mStopFreq");
            m_specData.setLiStopFreq(mStopFreq);
            mSpan = it.getExtras().getString("mSpan");
            m_specData.setLiSpan(mSpan);
            mRBW = it.getExtras().getString("mRBW");
            m_specData.setnRBW(mRBW);
            mVBW = it.getExtras().getString("mVBW");
            m_specData.setnVBW(mVBW);
            mScale = it.getExtras().getString("mScale");
            m_specData.setnScaleDiv(mScale);
            mRefLevel = it.getExtras().getString("mRefLevel");
            m_specData.setfRefLevel(mRefLevel);
            mAtten = it.getExtras().getString("mAtten");
            m_specData.setnAttenuation(mAtten);
            mPreamp = it.getExtras().getString("mPreamp");
            m_specData.setnPreampMode(mPreamp);
            mHold = it.getExtras().getString("mHold");
            m_specData.setnHold(mHold);
            // Sweep mode arrives as an int extra and is also stored as its string form for the
            // setup data.
            mSweepMode = it.getExtras().getInt("mSweepMode");
            Log.d("SpectrumControl", "setupSpectrumSetup mSweepMode = " + mSweepMode);
            mSweep = String.valueOf(mSweepMode);
            m_specData.setnSweepMode(mSweep);
            mAttenMode = it.getExtras().getString("mAttenMode");
            m_specData.setnAttenuationMode(mAttenMode);
            mExoff = it.getExtras().getString("mExtOff");
            m_specData.setfExternalOffset(mExoff);
            mExoffMode = it.getExtras().getString("mExtOffMode");
            m_specData.setnExternalOffsetMode(mExoffMode);
            mRBWMode = it.getExtras().getString("mRBWMode");
            m_specData.setnRBWMode(mRBWMode);
            mVBWMode = it.getExtras().getString("mVBWMode");
            m_specData.setnVBWMode(mVBWMode);
            mVBWRBW = it.getExtras().getString("mVBWRBW");
            Log.d("SpectrumControl", "mVBWRBW = " + mVBWRBW);
            m_specData.setnVBWRBW(mVBWRBW);
            mAVG = it.getExtras().getString("mAverage");
            m_specData.setnAverage(mAVG);
            Log.d("SpectrumControl", "setupSpectrumSetup center  = " + mCenterFreq);
            Log.d("SpectrumControl", "setupSpectrumSetup start  = " + mStartFreq);
            Log.d("SpectrumControl", "setupSpectrumSetup stop  = " + mStopFreq);
            Log.d("SpectrumControl", "setupSpectrumSetup span  = " + mSpan);
            Log.d("SpectrumControl", "setupSpectrumSetup mRBW  = " + mRBW);
            Log.d("SpectrumControl", "setupSpectrumSetup mVBW  = " + mVBW);
            Log.d("SpectrumControl", "setupSpectrumSetup mRBWMode  = " + mRBWMode);
            Log.d("SpectrumControl", "setupSpectrumSetup mVBWMode  = " + mVBWMode);
            Log.d("SpectrumControl", "setupSpectrumSetup mVBWRBW  = " + mVBWRBW);
            Log.d("SpectrumControl", "setupSpectrumSetup mAVG  = " + mAVG);

            Log.d("SpectrumControl", "setupSpectrumSetup mGatedSweepMode  = " + mGatedSweepMode);

            SharedPreferences SP = PreferenceManager
                    .getDefaultSharedPreferences(getBaseContext());

            // stored in MHz, used in Hz
            mMeasureBW = (float) (1000000.0 * Double.parseDouble(SP.getString("masureBW", "1")));

            mTDD_isGatedSweepOn = SP.getBoolean("tdd_gatedsweep", false);
            Log.d("SpectrumControl", "setupSpectrumSetup mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            // Gated sweep on maps to mode "0" with "MeasureSweep"; off maps to "1" with
            // "MeasureZero".
            if (mTDD_isGatedSweepOn) {
                mGatedSweepMode = "0";
                m_specData.setnGatedSweepMode("MeasureSweep");
            } else {
                mGatedSweepMode = "1";
                m_specData.setnGatedSweepMode("MeasureZero");
            }

            // Runs only when every earlier step succeeded, so a partial Intent never reaches the
            // chart.
            updateChart5G(m_specData);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.getMessage());
        }
        Log.d("SpectrumControl", "usbtmc send spectrum done");
    }

    /**
     * Same message codes as trace_handleMessage, but for JSON traces. Its Wi-Fi watchdog waits
     * longer and also closes the server socket, a USB connect first pushes the Intent settings to
     * the device, and teardown sends a live-feed stop command.
     */
    private void trace5G_handleMessage(Message inputMessage) {
        switch (inputMessage.what) {
            case 0:
                if (mConType.equals("wifi")) {
                    // wifi(socket) case
                    Log.d("SpectrumControl", "~~! @#@# trace5G socket server SIMSOCK_CONNECTED");
                    // request trace periodically
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                            watchdog_cnt++;
                            // More than 300 ticks at 150 ms is about 45 s of silence, three times
                            // the plain-text handler's allowance.
                            if (watchdog_cnt > 300) {
                                try {
                                    timer.cancel();
                                    ssocket5G.setConnected(false);
                                    Log.d("SpectrumControl", "watchDog bark >>> trace5g ssocket5g mConnected false");
                                    if (ssocket5G != null) {
                                        // The stop command is sent before closing, so the device
                                        // stops streaming to a socket that is about to close.
                                        sendLiveFeedStopCmd();
                                        if (ssocket5G.isAlive()) {
                                            ssocket5G.closeSocket();
                                            ssocket5G = null;
                                        }
                                    }
                                    // The server-side socket is also closed and released, so a
                                    // later connect must create it again.
                                    if (m_sockserver5G != null) {
                                        Log.d("SpectrumControl", "ssocket5g m_sockserver5g crash : " + m_sockserver5G);
                                        m_sockserver5G.closeSocket();
                                        m_sockserver5G = null;
                                    }
                                    Thread.sleep(300);
                                    Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);
                                    // Show connection lost dialog
                                    if (retryCnt > 0)
                                        mHandler_showConlost.sendEmptyMessage(1);
                                    else {
                                        // retries used up
                                        showConnectionLostDialog();
                                        retryCnt = 3;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 10, 150);
                } else {
                    // usb case
                    Log.d("SpectrumControl", "~~! @#@# trace5G usbtmc SIMSOCK_CONNECTED");
                    // On USB the settings are sent before any polling starts; then the dialog is
                    // closed and ticks refresh the chart every 150 ms with no watchdog.
                    setupSpectrumSetup();

                    try {
                        if (DeviceConnectProgressDialog.isShowing())
                            DeviceConnectProgressDialog.dismiss();
                    } catch (Exception e) {

                    }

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
                    // usb case - end
                }

                isConnected = true;
                retryCnt = 3;

                // Alarm
                mService.setAlarmOnOff(mAlarmOnOff_spectrum);
                break;

            case 1:
                // has been receiving data
                // update trace
                watchdog_cnt = 0;

                String data = (String) inputMessage.obj;

                // Only empty payloads are rejected here; unlike the plain-text handler there is no
                // length cap.
                if (data.length() == 0) {
                    return;
                }

                Log.d("SpectrumControl", "~~! @#@# SIMSOCK_DATA");
                tra = null;

                tra = traJsonparser.parsing(data);
                if (tra == null) {
                    Log.e("SpectrumControl", "~~! Parsing ERROR");
                    return;
                }
                try {
                    tra.setMasuremode(mMeasureMode);
                    tra.setMasureBW((long) (mMeasureBW));
                    tra.setSpan(Long.valueOf(mSpan));
                    tra.setmRBW(Float.parseFloat(mRBW));

                    // Called with the current mode on every trace, rather than only when RBW is
                    // high as in the plain-text handler.
                    updateSweepModeAuto(mSweepMode);

                    tra.setmMaxTraceData((float) tra.getMaxT(mTrackingPos));
                    tra.setmMinTraceData((float) tra.getMinT());

                    // A bad center frequency only skips the peak-frequency step; the trace is
                    // still stamped with hold state and queued.
                    try {
                        tra.setCenterFreq(Long.parseLong(mCenterFreq));

                        long freq = getFreqtolong(tra.getmMaxTraceDataIndex());
                        tra.setFrequency(freq);
                    } catch (NumberFormatException e) {
                        Log.e("SpectrumControl", "#NFE Err " + e.toString());
                    }
                    mHold = tra.getHold();
                    if (mHold != null) {
                        if (mHold.equals("1")) {
                            isSetHold = true;
                            isHold = true;
                            mService.setSpectrumHold(true);
                            tv_spectrumhold.setVisibility(View.VISIBLE);
                        } else {
                            isSetHold = false;
                            isHold = false;
                            mService.setSpectrumHold(false);
                            tv_spectrumhold.setVisibility(View.GONE);
                        }
                    }

                    // for marker
                    Log.d("SpectrumControl", "trace5g_handler trace queue size  = " + q_TraceDataQ.size());
                    // Keeps the same ten-trace window as the plain-text handler.
                    if (q_TraceDataQ.size() != 0 && q_TraceDataQ.size() > 9) {
                        q_TraceDataQ.poll();
                    }
                    q_TraceDataQ.add(tra);
                    tracedata_forMarker = tra;
                    // for marker -- end
                } catch (Exception e) {
                    tra = null;
                    Log.e("SpectrumControl", "#Err " + e.toString());
                }

                break;

            case 3:
                // has been receiving spectrum setup data
                Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");
                String specdata = (String) inputMessage.obj;

                Log.d("SpectrumControl", "data length = " + specdata.length());
                Log.i("SpectrumControl", specdata);

                SpectrumParser spectrumparser = new SpectrumParser();
                SpectrumSetupData specData = spectrumparser.parsing(specdata);

                // The chart is updated from device setup data only for the "CA4G" target type; the
                // min/max reset and dialog dismissal still run for every type.
                if (mTargetType.equals("CA4G"))
                    updateChart(specData);
                // MIN MAX Reset
                if (!isHold) {
                    try {
                        if (mMin_graph) {
                            mService.setMin_reset();
                        }
                        if (mMax_graph) {
                            mService.setMax_reset();
                        }
                    } catch (Exception e) {

                    }
                }

                try {
                    if (DeviceConnectProgressDialog.isShowing())
                        DeviceConnectProgressDialog.dismiss();
                } catch (Exception e) {

                }
                break;

            // Both link types send the live-feed stop command before closing, so the device is
            // told to stop streaming whichever way it is connected.
            case 2:
                // has been disconnected
                Log.d("SpectrumControl", "~~! ssocket5g DISCONNECTED " + inputMessage.sendingUid);
                isConnected = false;


                DeviceConnectProgressDialog.dismiss();

                if (mConType.equals("wifi")) {
                    try {
                        timer.cancel();
                        if (ssocket5G != null) {
                            sendLiveFeedStopCmd();
                            Log.d("SpectrumControl", "~~! ssocket5g closeSocket");
                            if (ssocket5G.isAlive()) {
                                ssocket5G.closeSocket();
                            }
                        }
                        timer = null;
                        ssocket5G = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // usb
                } else {
                    sendLiveFeedStopCmd();
                    deviceTask.close();
                    deviceTask = null;
                }
                mService.setAlarmOnOff(false);
                break;
        }
    }

}
