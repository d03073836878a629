/*
 * Handles incoming link messages on two paths, trace_handleMessage for the SocketClient link and
 * trace5G_handleMessage for the 5G link, each switching on the message code. On both paths code 0
 * starts timers, 1 parses a trace string and queues it, 2 tears the link down, and 3 parses
 * spectrum setup data and refreshes the chart. Both paths share the timer field, watchdog_cnt,
 * retryCnt, the hold flags and q_TraceDataQ, so the timer a connect message creates is the same
 * one that disconnect and a later connect cancel. Each parsed trace gets the current measurement
 * settings stamped onto it before it is queued, while every timer tick posts a message to
 * chartHandler.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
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
import soltetec.viavi.com.eagleeye.R;

/**
 * Spectrum control activity. Handles incoming socket and USB/TMC messages for
 * spectrum trace data, timers for connection watchdogs, and UI updates for
 * hold and gated-sweep state.
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     * Dismissed on disconnect and after spectrum setup data arrives; code 2 calls dismiss()
     * without a null check, so this dialog must exist before any disconnect message is handled.
     */
    private ProgressDialog DeviceConnectProgressDialog;
    RelativeLayout rl_tdd_gatedsweep_status;
    ImageView iv_tdd_switch;

    /**
     * Copied onto every parsed trace; mMeasureBW is cast to long there, so 1.0f becomes 1 and any
     * fractional part is dropped.
     */
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0f;
    private int mSweepMode = 0;
    /**
     * Passed to getMaxT when the maximum trace value is computed.
     */
    private int mTrackingPos = 250;
    /**
     * When true and the spectrum is not held, a spectrum setup message (code 3) resets the min or
     * max graph.
     */
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;

    /**
     * Kept as decimal strings and parsed again for every trace, so a non-numeric value makes
     * Long.valueOf or Float.parseFloat throw during trace handling.
     */
    private String mCenterFreq = "100000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    /**
     * Overwritten by each trace's getHold(); "1" turns hold on, any other non-null value turns it
     * off, and null leaves the hold state as it was.
     */
    private String mHold = "0";
    /**
     * Set to "MeasureSweep" or "MeasureZero" only on the 5G path; the initial "1" stays until a 5G
     * trace carries a gated-sweep mode.
     */
    private String mGatedSweepMode = "1";
    private boolean mAlarmOnOff_spectrum = false;

    // 스펙트럼을 계속 멈춰놓기 위한 조건필요
    private boolean isHold = false;
    /**
     * Always assigned together with isHold in the trace handlers.
     */
    private boolean isSetHold = false;              // real - hold 방지용 (r->h 전환시)

    private Thread specThread;
    private SocketClient ssocket = null;
    /**
     * Refresh timer, which also acts as a watchdog on wifi; every connect cancels the previous
     * instance before creating a new one, so two timers never count watchdog_cnt for the same
     * field at once.
     */
    private Timer timer;
    /**
     * Created only on the SocketClient path; on wifi it resends command byte -126 once a second.
     */
    private Timer timer_spec;
    private ChartService_spectrum_control mService;
    /**
     * On the 5G path the chart is refreshed from setup data only while this equals "CA4G".
     */
    private String mTargetType = "CA4G";


    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;

    /**
     * Both trace handlers keep this queue at ten traces or fewer by polling the oldest one before
     * adding.
     */
    ArrayBlockingQueue<Trace> q_TraceDataQ;
    /**
     * Replaced by every trace message and set to null when parsing or stamping fails.
     */
    Trace tra = new Trace();
    /**
     * The last trace that was successfully queued; a failed trace leaves the previous one in
     * place.
     */
    Trace tracedata_forMarker;
    TextView tv_spectrumhold;
    TraceParser traceparser = new TraceParser();
    TraceJSONParser traJsonparser = new TraceJSONParser();
    /**
     * Counts consecutive 5G parse failures; any successful parse resets it to 0.
     */
    private int m_nParsingErrorCnt=0;

    private ChartHandler chartHandler;
    /**
     * Incremented on each 150 ms wifi tick and reset to 0 by every trace message; on the
     * SocketClient path the limit of 100 means the watchdog fires at the 101st tick, about 101 ×
     * 150 ms ≈ 15 s after the last trace.
     */
    private int watchdog_cnt;

    /**
     * The 5G watchdog limit, compared with watchdog_cnt in the same way as the fixed 100 on the
     * SocketClient path.
     */
    private int m_nWatchDogMaxCount ;

    boolean isConnected;

    /**
     * Set to 3 on every connect and after the connection-lost dialog is shown; while it is above
     * 0, a watchdog timeout posts message 1 to mHandler_showConlost instead of showing the dialog.
     */
    private int retryCnt;					//LIVE검색 재연결 얼럿 횟수 제어용
    private boolean mTDD_isGatedSweepOn;

    /**
     * Compared with "wifi" in every handler; any other value takes the USB/TMC branch through
     * deviceTask, and it must be non-null before the first message.
     */
    private String mConType;

    private DeviceTask deviceTask;

    /**
     * Receives what=1 from a watchdog timeout while retryCnt is above 0.
     */
    Handler mHandler_showConlost;

    /**
     * Dispatches SocketClient-path messages by what; codes other than 0 to 3 are ignored.
     */
    private void trace_handleMessage(Message inputMessage)
    {
        switch (inputMessage.what) {
            case 0:        // connected
                Log.d("SpectrumControl", "~~! @#@# SIMSOCK_CONNECTED");
                if(mConType.equals("wifi")){
                    // On wifi, sends command byte -126 and then -124, blocking this thread 100 ms
                    // between the two sends; an interrupt during the sleep is ignored.
                    ssocket.sendString((byte) -126, null);


                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {}


                    ssocket.sendString((byte) -124, null);
                    Log.d("SpectrumControl", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_LOGGING_START");

                    //take care of the watchdog timer
                    if (timer!=null) {
                        timer.cancel();
                        timer = null;
                    }
                    //Re-Initialize it for this session
                    timer = new Timer();
                    // First tick after 10 ms, then one every 150 ms; each tick posts to
                    // chartHandler and counts toward the watchdog.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                            watchdog_cnt++;
                            if (watchdog_cnt>100) {
                                try {
                                    // The timer is cancelled first so no further ticks arrive
                                    // while the socket is being closed.
                                    timer.cancel();
                                    ssocket.setConnected(false);
                                    Log.d("SpectrumControl","watchDog bark >>> ssocket mConnected false");
                                    if (ssocket!=null) {
                                        if (ssocket.isAlive()) {
                                            ssocket.closeSocket();
                                        }
                                    }
                                    // Blocks the timer thread 300 ms after closing the socket and
                                    // before the loss is reported.
                                    Thread.sleep(300);

                                    Log.d("SpectrumControl","retryCnt >>> "+ retryCnt);
                                    // While retries remain, the loss is handed to
                                    // mHandler_showConlost; otherwise the dialog is shown and
                                    // retryCnt is set back to 3.
                                    if(retryCnt > 0) {
                                        mHandler_showConlost.sendEmptyMessage(1);
                                    }
                                    else{
                                        showConnectionLostDialog();
                                        retryCnt =  3;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },10,150);

                }else{
                    if (timer!=null) {
                        timer.cancel();
                        timer = null;
                    }
                    //Re-Initialize it for this session
                    timer = new Timer();
                    // Not on wifi: the timer only refreshes, first after 30 ms and then every 80
                    // ms, and never counts watchdog ticks.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                        }
                    },30,80);

                }

                // Recreated on every connect; on a non-wifi link its task runs but sends nothing.
                if(timer_spec != null) {
                    timer_spec.cancel();
                    timer_spec = null;
                }
                timer_spec = new Timer();
                Log.d("SpectrumControl","timer_test is running!");
                // Starts after 2000 ms and repeats every 1000 ms for as long as ssocket is
                // non-null.
                timer_spec.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if(mConType.equals("wifi")) {
                            if(ssocket != null){
                                ssocket.sendString((byte) -126, null);
                            }
                        }

                    }
                },2000,1000);

                isConnected = true;

                retryCnt =  3;
                // Restores the user's alarm setting, which code 2 turns off.
                mService.setAlarmOnOff(mAlarmOnOff_spectrum);

                break;
            case 1:        // trace data
                // Reset before the size check, so an oversized message still counts as a sign of
                // life.
                watchdog_cnt = 0;
                String msg = (String) inputMessage.obj;
                // Strings longer than 10000 characters, e.g. 10001, are dropped without parsing;
                // this path keeps no parse-error count.
                if(msg.length() > 10000){
                    return;
                }

                tra = null;
                tra = traceparser.parsing(msg);

                if (tra == null) {
                    Log.e("SpectrumControl", "~~! Parsing ERROR");
                    return;
                }
                try {
                    // Stamps the current settings onto the trace; a non-numeric mSpan or mRBW
                    // throws here, and the catch below drops the trace.
                    tra.setMasuremode(mMeasureMode);
                    tra.setMasureBW((long)mMeasureBW);
                    tra.setSpan(Long.valueOf(mSpan));
                    tra.setmRBW(Float.parseFloat(mRBW));
                    // Example: with mSweepMode 1 and mRBW "100000", 100000 >= 100000 switches the
                    // sweep mode back to 0; with "99999" the mode is kept.
                    if ((mSweepMode == 1)&&(Float.parseFloat(mRBW)>=100*1000)) {
                        Log.d("SpectrumControl", "change mSweepMode to normal");
                        updateSweepModeAuto(0);
                    }
                    tra.setmMaxTraceData((float)tra.getMaxT(mTrackingPos));
                    tra.setmMinTraceData((float)tra.getMinT());
                    tra.setCenterFreq(Long.valueOf(mCenterFreq));

                    // The index of the maximum point is converted to a frequency through
                    // getFreqtolong, which depends on the center frequency set just above.
                    long freq = getFreqtolong(tra.getmMaxTraceDataIndex());
                    tra.setFrequency(freq);

                    mHold = tra.getHold();
                    if(mHold != null){
                        if(mHold.equals("1")){
                            isSetHold = true;
                            isHold = true;
                            mService.setSpectrumHold(isHold);
                            tv_spectrumhold.setVisibility(View.VISIBLE);
                        }else{
                            isSetHold = false;
                            isHold = false;
                            mService.setSpectrumHold(isHold);
                            tv_spectrumhold.setVisibility(View.GONE);
                        }
                    }

                    // keep at most 10 traces in the queue
                    if(q_TraceDataQ.size() != 0){
                        if(q_TraceDataQ.size() > 9){
                            q_TraceDataQ.poll();
                        }
                    }
                    q_TraceDataQ.add(tra);
                    tracedata_forMarker = tra;      //마커계산용

                } catch (Exception e) {
                    // Any exception here drops the trace: it is not queued and tracedata_forMarker
                    // keeps the previous trace.
                    tra = null;
                    Log.e("SpectrumControl", e.toString());
                }
                break;


            case 2:         // disconnected
                Log.i("SpectrumControl", "~~! ssocket DISCONNECTED");
                isConnected = false;

                // Dismissed before the link is closed; on wifi the socket is closed and both timer
                // and ssocket are nulled, otherwise deviceTask is closed and specThread cleared.
                DeviceConnectProgressDialog.dismiss();
                if(mConType.equals("wifi")) {
                    try {
                        timer.cancel();
                        if (ssocket!=null) {
                            if (ssocket.isAlive()) {
                                ssocket.closeSocket();
                            }
                        }

                        timer = null;

                        ssocket = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    deviceTask.close();
                    deviceTask = null;
                    specThread = null;
                }
                // Turns the alarm off; the next connect restores mAlarmOnOff_spectrum.
                mService.setAlarmOnOff(false);
                break;

            case 3:  // spectrum data
                Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");

                String data = (String)inputMessage.obj;

                Log.d("SpectrumControl","data length = "+data.length());

                Log.i("SpectrumControl", data);
                SpectrumParser spectrumparser = new SpectrumParser();
                // Setup data is parsed into a SpectrumSetupData and passed to updateChart.
                SpectrumSetupData sp = spectrumparser.parsing(data);

                updateChart(sp);
                // While held, the min and max graphs are left untouched so the frozen display
                // keeps them; reset errors are ignored.
                if(!isHold){
                    try {
                        if(mMin_graph) mService.setMin_reset();
                        if(mMax_graph) mService.setMax_reset();
                    } catch (Exception e) {
                    }
                }

                try{
                    // The isShowing check avoids dismissing twice, and any failure here is
                    // ignored.
                    if(DeviceConnectProgressDialog.isShowing()){
                        DeviceConnectProgressDialog.dismiss();
                    }
                }catch (Exception e){
                }

                break;
        }
    }

    /**
     * Dispatches 5G-path messages; it mirrors trace_handleMessage but parses traces as JSON,
     * counts parse failures, tracks gated sweep and also accepts code 6.
     */
    private void trace5G_handleMessage(Message inputMessage) {

        switch (inputMessage.what) {
            case 0:        // connected
                // Unlike the SocketClient path, no command is sent on a wifi connect, and the
                // watchdog uses m_nWatchDogMaxCount.
                if(mConType.equals("wifi")){
                    Log.d("SpectrumControl", "~~! @#@# trace5G socket server SIMSOCK_CONNECTED");
                    //take care of the watchdog timer
                    if (timer!=null) {
                        timer.cancel();
                        timer = null;
                    }
                    //Re-Initialize it for this session
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());

                            watchdog_cnt++;
                            Log.d("SpectrumControl","socket5g timer specctrl>>> "+watchdog_cnt);
                            if (watchdog_cnt>m_nWatchDogMaxCount) {
                                try {
                                    timer.cancel();
                                    ssocket5G.setConnected(false);


                                    Log.d("SpectrumControl","watchDog bark >>> trace5g ssocket5g mConnected false");
                                    if (ssocket5G!=null) {
                                        // The live feed is stopped before the client socket is
                                        // closed; ssocket5G is nulled only if it was still alive.
                                        sendLiveFeedStopCmd();

                                        if (ssocket5G.isAlive()) {
                                            ssocket5G.closeSocket();
                                            ssocket5G = null;
                                        }
                                    }

                                    // The server socket is closed and nulled too, so the next
                                    // session has to create both again.
                                    if (m_sockserver5G!=null) {

                                        Log.d("SpectrumControl","ssocket5g m_sockserver5g crash : " + String.valueOf(m_sockserver5G));
                                        m_sockserver5G.closeSocket();
                                        m_sockserver5G = null;
                                    }


                                    Thread.sleep(300);

                                    Log.d("SpectrumControl","retryCnt >>> "+ retryCnt);
                                    if(retryCnt > 0) {
                                        mHandler_showConlost.sendEmptyMessage(1);
                                    }
                                    else{
                                        showConnectionLostDialog();
                                        retryCnt =  3;
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 10, 150);
                }else{
                    Log.d("SpectrumControl", "~~! @#@# trace5G usbtmc SIMSOCK_CONNECTED");
                    // On USB/TMC the spectrum setup runs before the progress dialog is dismissed,
                    // and the timer then only refreshes every 150 ms.
                    setupSpectrumSetup();
                    try{
                        if(DeviceConnectProgressDialog.isShowing()){
                            DeviceConnectProgressDialog.dismiss();
                        }
                    }catch (Exception e){}
                    if (timer!=null) {
                        timer.cancel();
                        timer = null;
                    }
                    //Re-Initialize it for this session
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            chartHandler.sendMessage(chartHandler.obtainMessage());
                        }
                    }, 10, 150);
                }
                isConnected = true;
                retryCnt =  3;
                mService.setAlarmOnOff(mAlarmOnOff_spectrum);
                break;
            case 1:        // trace data
                // Reset before the empty check, so even an empty message keeps the watchdog quiet.
                watchdog_cnt = 0;
                String msg5g = (String) inputMessage.obj;
                // Only empty strings are skipped here; there is no 10000-character cap on this
                // path.
                if(msg5g.length() == 0){
                    return;
                }
                Log.d("SpectrumControl", "~~! @#@# SIMSOCK_DATA");

                tra = null;
                tra = traJsonparser.parsing(msg5g);

                // too many parsing errors in a row: drop the connection and request the setup again
                if(m_nParsingErrorCnt > 30){
                    m_nParsingErrorCnt = 0;

                    if (ssocket5G!=null) {
                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;
                    }
                    if (m_sockserver5G!=null) {
                        m_sockserver5G.setConnected(false);
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Log.d("SpectrumControl",e.getMessage());
                    }

                    request_SpectrumSetup();
                }

                if (tra == null) {
                    Log.e("SpectrumControl", "~~! Parsing ERROR");
                    m_nParsingErrorCnt++;
                    return;
                }else{
                    m_nParsingErrorCnt = 0;
                }


                try {
                    tra.setMasuremode(mMeasureMode);
                    tra.setMasureBW((long) mMeasureBW);
                    tra.setSpan(Long.valueOf(mSpan));
                    tra.setmRBW(Float.parseFloat(mRBW));

                    // Unlike the SocketClient path, the current sweep mode is reapplied on every
                    // trace.
                    updateSweepModeAuto(mSweepMode);
                    tra.setmMaxTraceData((float) tra.getMaxT(mTrackingPos));
                    tra.setmMinTraceData((float) tra.getMinT());
                    // A bad mCenterFreq is only logged here: the center frequency and frequency of
                    // this trace are not set, but the trace is still queued.
                    try {
                        tra.setCenterFreq(Long.parseLong(mCenterFreq));
                        long freq = getFreqtolong(tra.getmMaxTraceDataIndex());
                        tra.setFrequency(freq);
                    }catch (NumberFormatException nfe){
                        Log.e("SpectrumControl", "#NFE Err " + nfe.toString());
                    }

                    mHold = tra.getHold();
                    if(mHold != null){
                        if(mHold.equals("1")){
                            isSetHold = true;
                            isHold = true;
                            mService.setSpectrumHold(isHold);
                            tv_spectrumhold.setVisibility(View.VISIBLE);
                        }else{
                            isSetHold = false;
                            isHold = false;
                            mService.setSpectrumHold(isHold);
                            tv_spectrumhold.setVisibility(View.GONE);
                        }
                    }

                    // "Off" turns gated sweep off; any other value checks getselectModeGatedSweep,
                    // where only "MeasureSweep" turns it on; a null mode hides the status without
                    // changing the switch icon or mGatedSweepMode.
                    String gatedMode = tra.getGatedSweepMode();
                    if (gatedMode!=null) {
                        Log.d("SpectrumControl", "GatedSweep Mode = " + gatedMode);
                        if (gatedMode.equals("Off")) {
                            mTDD_isGatedSweepOn = false;
                            rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                            mGatedSweepMode = "MeasureZero";
                            Log.d("SpectrumControl", "gated sweep off = " + gatedMode);
                        }else {
                            String modeGatedSweep = tra.getselectModeGatedSweep();
                            // If getselectModeGatedSweep returns null, equals throws and the outer
                            // catch drops the trace.
                            if(modeGatedSweep.equals("MeasureSweep")) {
                                mTDD_isGatedSweepOn = true;
                                rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
                                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
                                mGatedSweepMode = "MeasureSweep";
                            }else {
                                mTDD_isGatedSweepOn = false;
                                rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                                iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
                                mGatedSweepMode = "MeasureZero";
                                Log.d("SpectrumControl", "gated sweep off = " + gatedMode);
                            }
                        }

                    } else {
                        Log.d("SpectrumControl", "GatedSweep Mode is null");
                        mTDD_isGatedSweepOn = false;
                        rl_tdd_gatedsweep_status.setVisibility(View.GONE);
                    }

                    Log.d("SpectrumControl", "trace5g_handler trace queue size  = "+ q_TraceDataQ.size() + " / "+tra);

                    // keep at most 10 traces in the queue
                    if(q_TraceDataQ.size() != 0){
                        if(q_TraceDataQ.size() > 9){
                            q_TraceDataQ.poll();
                        }
                    }
                    q_TraceDataQ.add(tra);
                    tracedata_forMarker = tra;      //마커계산용

                } catch (Exception e) {
                    tra = null;
                    Log.e("SpectrumControl", "#Err " + e.toString());
                }


                break;

            case 2:       // disconnected
                Log.d("SpectrumControl", "~~! ssocket5g DISCONNECTED "+inputMessage.sendingUid);
                isConnected = false;
                DeviceConnectProgressDialog.dismiss();
                // On wifi the live feed is stopped only when ssocket5G exists; on USB/TMC it is
                // stopped before deviceTask is closed; m_sockserver5G is left open in both cases.
                if(mConType.equals("wifi")) {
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
                }else{
                    sendLiveFeedStopCmd();
                    deviceTask.close();
                    deviceTask = null;
                }
                mService.setAlarmOnOff(false);
                break;

            case 3:  // spectrum data
                Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");

                String data5g = (String)inputMessage.obj;
                Log.d("SpectrumControl","data length = "+data5g.length());

                Log.i("SpectrumControl", data5g);
                SpectrumParser spectrumparser5g = new SpectrumParser();
                SpectrumSetupData sp5g = spectrumparser5g.parsing(data5g);
                // The chart is refreshed only for target "CA4G", while the min/max reset and
                // dialog dismissal below always run.
                if(mTargetType.equals("CA4G")) {
                    updateChart(sp5g);
                }

                if(!isHold){
                    try {
                        if(mMin_graph) mService.setMin_reset();
                        if(mMax_graph) mService.setMax_reset();
                    } catch (Exception e) {
                    }
                }


                try{
                    if(DeviceConnectProgressDialog.isShowing()){
                        DeviceConnectProgressDialog.dismiss();
                    }
                }catch (Exception e){
                }
                break;

            // TMC messages are only logged by length and change no state.
            case 6:   // tmc message
                String data = (String)inputMessage.obj;
                Log.d("SpectrumControl","tmc data length = "+data.length());
                break;
        }
    }



}
