/*
 * An Android activity that shows a live spectrum from a measuring instrument, reached over Wi-Fi
 * sockets or over USB through a DeviceTask, for a "CA4G" target or for a "CA5G"/"ONA" target.
 * onResume registers a USB receiver when needed and starts the connection through
 * request_SpectrumSetup. It then reloads bandwidth, TDD gate settings and the tracking position
 * from default shared preferences. request_SpectrumSetup shows a progress dialog with a 5-second
 * TIME_OUT message and hands off to request_SpectrumData or request_SpectrumData_tmc, which
 * connect on background threads and report through handlers. mTargetType, mConType, isConnected
 * and callSpecCtrl are shared by these paths and by the back-key exit, which closes sockets in
 * order and finishes with RESULT_OK or RESULT_CANCELED.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.Timer;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

public class SpectrumControl_backup extends Activity {

    /**
     * Same activity object, used inside the anonymous Runnables below, where this would be the
     * Runnable, and passed to each new DeviceTask.
     */
    final Context mContext = this;


    /**
     * Host address given to both SocketClient and SocketClient5G; the two port fields below pick
     * the 4G and the 5G/ONA socket.
     */
    private String mAddr = null;
    private int mPort = 0x42;
    private int mPort_5G = 0x15E0;
    /**
     * exitByBackKey only treats value 2 specially, when the bottom flipper shows child 7.
     */
    private int mMeasureMode = 0;
    /**
     * Held in Hz: onResume multiplies the "masureBW" preference by 1,000,000, so the default "1"
     * gives 1000000.0.
     */
    private float mMeasureBW = 1.0F;
    /**
     * Recomputed in onResume from mTrackingPos before that field is re-read from preferences, so
     * it uses the position held at that moment.
     */
    private float mMeasureBW_banCnt = 1.0F;

    /**
     * Trace column index, 0 to 500 with 250 as the centre; frequencies are derived as start +
     * (span / 500) * position.
     */
    private int mTrackingPos = 250;
    /**
     * Decimal frequency string; trackingSetText and onResume parse it with Double.parseDouble, so
     * it must hold a number when they run.
     */
    private String mTrackingPosFreq = "";
    private int mMarkerPos = 0;
    /**
     * Centre, start and span are Hz values kept as strings; onResume treats an empty start or span
     * as 0, but showMarkerKeypad and the gated-sweep path parse them directly and throw
     * NumberFormatException on an empty string.
     */
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mSpan = "";


    /**
     * Inverse of mTDD_isGatedSweepOn: onResume sets "0" when gated sweep is on and "1" when it is
     * off.
     */
    private String mGatedSweepMode = "1";
    /**
     * While true, exitByBackKey refuses to leave for CA5G/ONA targets and shows a toast instead.
     */
    private boolean isHold = false;
    //*****--- CA4G Value ---*****//
    private SocketClient ssocket = null;
    /**
     * Shown as a non-cancelable dialog only on the USB path for CA5G/ONA targets.
     */
    private ProgressDialog spectrumSetupDialog;


    /**
     * Compared against "CA4G", "CA5G" and "ONA"; "CA4G" selects SocketClient, traceHandler and
     * DeviceTask target type 0.
     */
    private String mTargetType = "CA4G";



    //*****--- CA5G Value ---*****//
    private SocketClient5G ssocket5G = null;
    /**
     * timer is cancelled during the 5G/ONA exit, timer_spec during the CA4G exit.
     */
    private Timer timer;
    private Timer timer_spec;
    /**
     * Closed after the 5G client socket when leaving through the back key.
     */
    private SocketServerService m_sockserver5G = null;





    // 5G
    SpectrumSetupData m_specData = new SpectrumSetupData();

    // assigned in another part of the class (constructor)
    private final TraceHandler traceHandler;
    /**
     * traceHandler receives CA4G data from SocketClient or DeviceTask; trace5GHandler is given to
     * DeviceTask for other targets, while Wi-Fi 5G/ONA uses scpiHandler.
     */
    private final Trace5GHandler trace5GHandler;

    /**
     * getActiveMarkerXvalue returns the trace column that showMarkerKeypad turns into a frequency.
     */
    private ChartService_spectrum_control mService;
    /**
     * PlaySound(1, 5) is played when a USB connect attempt fails.
     */
    SoundEffect mSound;

    /**
     * Bottom panel; child 0 is the main view, and exitByBackKey steps back through children 1, 7
     * and 14 before leaving the activity.
     */
    private ViewFlipper btmFlipper;

    /**
     * Keypad types 21, 22 and 23 make the back key return from child 1 to child 14.
     */
    public int keypayType;
    public int activeMarkerCnt;
    public int activeMarkerNo;
    /**
     * Indexed by activeMarkerNo; read only when activeMarkerCnt is positive.
     */
    public int[] isMarkerPosition;

    /**
     * Reset to 0 by onResume and by each request_SpectrumData call.
     */
    private int watchdog_cnt;
    /**
     * Set by the USB connect threads and by the exit path; decides the result code returned by
     * exitByBackKey.
     */
    boolean isConnected;
    /**
     * Set true by the back key and reset to false in onResume.
     */
    boolean callSpecCtrl;
    private int retryCnt;
    /**
     * Message code sent to mHandler_deviceCheckProgressDialog 5000 ms after the connect dialog is
     * shown.
     */
    public static int TIME_OUT = 1001;

    // TDD Mode
    private String mTDD_Span;
    /**
     * Read from preferences as strings with the defaults "1.3", "0.7" and "10"; the gate length is
     * shown with an " ms" suffix.
     */
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;
    /**
     * When true, the tracking frequency is measured from mCenterFreq instead of mStartFreq.
     */
    private boolean mTDD_isGatedSweepOn;
    /**
     * Parsed with Integer.parseInt from "tdd_stdsignal", so a non-numeric preference throws;
     * setGateLengthText forces it to 2.
     */
    private int mTDD_StdSignal;



    /**
     * Compared against "wifi" and "usb"; onResume treats any value other than "wifi" as USB.
     */
    private String mConType;


    TextView tv_measure_tracking_value, tv_tdd_gatelength_value;

    /**
     * "FWVer" preference, null when it has never been stored; checkCA5GFirmwareVer uses it to
     * choose the amplifier widgets.
     */
    private String mCA5GVer;

    ImageView iv_amp_atten;
    RelativeLayout rl_amp_autopreamp;
    RelativeLayout rl_amp_preamp2;
    RelativeLayout rl_btminfo6_autopreamp;
    RelativeLayout rl_marker_popup;

    /**
     * Title passed to the marker frequency keypad.
     */
    String STR_MARKER_SET;

    /**
     * "0" clears it and "1" sets it; any other OperationMode value leaves the previous value in
     * place.
     */
    private boolean m_bSpectrumClearanceMode;
    private String mOperationMode;
    /**
     * A new DeviceTask replaces this one on every USB connect attempt.
     */
    private DeviceTask deviceTask;

    /**
     * Maps a bandwidth index string to its ratio, for example "2" gives "0.1" and "5" gives
     * "0.003"; a null argument throws NullPointerException on equals.
     */
    public String getBWRatio(String bwStr) {
        String ratio;
        if (bwStr.equals("0")) {
            ratio = "1";
        } else if (bwStr.equals("1")) {
            ratio = "0.3";
        } else if (bwStr.equals("2")) {
            ratio = "0.1";
        } else if (bwStr.equals("3")) {
            ratio = "0.03";
        } else if (bwStr.equals("4")) {
            ratio = "0.01";
        } else if (bwStr.equals("5")) {
            ratio = "0.003";
        } else {

            // Any other index yields an empty string, so callers that parse the result must check
            // for it.
            ratio = "";
        }
        return ratio;
    }


    /**
     * Dismissed and replaced on each request_SpectrumSetup call, so repeated calls do not stack
     * dialogs.
     */
    private ProgressDialog DeviceConnectProgressDialog;
    /**
     * Dismissed after a successful USB connect; the try blocks around it catch the
     * NullPointerException thrown while it is still null.
     */
    private AlertDialog USBDeviceConnectLostDialog;
    /**
     * The first USB onResume sets this; later USB onResume calls only show a progress dialog and
     * return early.
     */
    private boolean isRetrying;
    private ProgressDialog USBDeviceConnectProgressDialog;

    Handler mHandler_deviceCheckProgressDialog;
    Handler scpiHandler;


    /**
     * Switches the standard signal to 2 if it is not already, shows the gate length in ms and
     * redraws the measurement mode.
     */
    private void setGateLengthText(Message msg) {
        if (mTDD_StdSignal != 2) {
            setStdSignal(2);
        }
        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
        refreshMeasureMode();
    }

    /**
     * Shows the tracking frequency, then clamps the position: for example -3 becomes 0 and 512
     * becomes 500. The displayed frequency is not recomputed after clamping.
     */
    private void trackingSetText(Message msg) {
        tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        // clamp the tracking position to the 0..500 trace range
        if (mTrackingPos <= 0) {
            mTrackingPos = 0;
        }
        if (mTrackingPos >= 500) {
            mTrackingPos = 500;
        }
        refreshMeasureMode();
    }

    private void showMarkerKeypad(int markerNo) {
        Log.d("SpectrumControl", "~~! showMarkerKeypad");
        // Integer division truncates the step: with start 3,500,000,000 and span 100,000,000 the
        // step is 200,000, so column 250 gives 3,550,000,000.
        long freq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan) / 500) * mService.getActiveMarkerXvalue(markerNo);
        // Opens keypad type 7 prefilled with that frequency.
        showKeypad(7, STR_MARKER_SET, "MHz", 18, "", String.valueOf(freq));
    }


    private void request_SpectrumSetup() {
        Log.d("SpectrumControl", "~~! request_SpectrumSetup");
        try {
            // On the first call the dialog is null; the resulting NullPointerException is caught
            // and logged, so setup still continues.
            if (DeviceConnectProgressDialog.isShowing()) {
                DeviceConnectProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", "request_SpectrumSetup exception = " + e.toString());
        }
        try {
            DeviceConnectProgressDialog = ProgressDialog.show(this, null, null, true, true);
            DeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
            // The TIME_OUT message is queued whatever the connection outcome; its handler decides
            // what to do after 5 s.
            mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 5000);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
        // CA5G/ONA over USB uses the tmc path with an extra blocking dialog; Wi-Fi 5G/ONA and
        // every CA4G connection use request_SpectrumData.
        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
            if (mConType.equals("usb")) {
                try {
                    spectrumSetupDialog = ProgressDialog.show(this, null, null, true, true);
                    spectrumSetupDialog.setContentView(R.layout.progress_layout);
                    spectrumSetupDialog.setCancelable(false);
                } catch (Exception e) {
                    Log.d("SpectrumControl", "spectrumSetupDialog error =" + e.getMessage());
                }
                request_SpectrumData_tmc();
            } else {
                //** WIFI 5G / ONA
                request_SpectrumData();
            }
        } else {
            //** 4G only
            request_SpectrumData();
        }
    }

    private void request_SpectrumData() {
        Log.d("SpectrumControl", "~~! request_SpectrumData");
        watchdog_cnt = 0;
        Log.d("SpectrumControl", "~~! ssocket is null >> Create!! new thread.");
        // Both branches connect on a new thread so the socket or USB work stays off the UI thread.
        if (mConType.equals("wifi")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);

                        if (mTargetType.equals("CA4G")) {
                            // CA4G data goes to traceHandler, while the 5G/ONA client below
                            // reports to scpiHandler.
                            ssocket = new SocketClient(mAddr, mPort, traceHandler, (byte) 0x84);
                            ssocket.start();
                        } else {// 5G, ONA
                            Log.d("SpectrumControl", "request_spectrumdata ca5g " + String.valueOf(ssocket5G));
                            ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte) 0x84);
                            ssocket5G.start();
                        }
                    } catch (Exception e) {
                        Log.e("SpectrumControl", e.toString());
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        Log.d("SpectrumControl", "ConnectDevice");
                        if (mTargetType.equals("CA4G")) {
                            // Target type 0 is used for CA4G and 1 for every other target, each
                            // with its matching handler.
                            deviceTask = new DeviceTask(mContext, traceHandler);
                            deviceTask.setTargetType(0);
                        } else {
                            deviceTask = new DeviceTask(mContext, trace5GHandler);
                            deviceTask.setTargetType(1);
                        }

                        // A return value of 0 means the USB connection succeeded.
                        if (deviceTask.connect() == 0) {

                            try {
                                if (USBDeviceConnectLostDialog.isShowing()) {
                                    USBDeviceConnectLostDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            isConnected = true;
                            Log.d("SpectrumControl", "Connected OK");
                            if (mTargetType.equals("CA4G")) {
                                deviceTask.start();
                            } else {
                                Log.d("SpectrumControl", "# Connected OK - deviceTask.start()");
                                // For 5G/ONA the setup is sent before deviceTask.start, so the
                                // instrument is configured before streaming begins.
                                sendSpectrumSetup_TMC();
                                deviceTask.start();
                            }
                        } else {
                            isConnected = false;
                            Log.d("SpectrumControl", "Connected Fail");
                            Log.d("SpectrumControl", "# Connected Fail");
                            mSound.PlaySound(1, 5);
                            // Message 2 asks mHandler_showConlost to show the connection-lost
                            // state.
                            mHandler_showConlost.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        Log.e("USBTMC", e.toString());
                    }

                }
            }).start();
        }
    }


    Handler mHandler_showConlost;

    /**
     * Always connects as target type 1 with trace5GHandler. On success it sends the setup; the
     * updateResults runnable that the setup posts when done starts deviceTask.
     */
    private void request_SpectrumData_tmc() {
        // Unlike request_SpectrumData, this waits 20 ms after connecting before dismissing the
        // lost-connection dialog and does not call deviceTask.start itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    Log.d("SpectrumControl", "ConnectDevice");
                    deviceTask = new DeviceTask(mContext, trace5GHandler);
                    deviceTask.setTargetType(1);

                    if (deviceTask.connect() == 0) {
                        Thread.sleep(20);
                        try {
                            if (USBDeviceConnectLostDialog.isShowing()) {
                                USBDeviceConnectLostDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                            Log.d("SpectrumControl", "# Connected exception = " + e.getMessage());
                        }
                        isConnected = true;
                        Log.d("SpectrumControl", "Connected OK");
                        Log.d("SpectrumControl", "# Connected OK - deviceTask.start()");
                        sendSpectrumSetup_TMC();
                    } else {
                        isConnected = false;
                        Log.d("SpectrumControl", "Connected Fail");
                        Log.d("SpectrumControl", "# Connected Fail");
                        mSound.PlaySound(1, 5);
                        mHandler_showConlost.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    Log.e("USBTMC", e.toString());
                }

            }
        }).start();

    }


    /**
     * Registered in onResume for the USB permission, attach and detach actions.
     */
    BroadcastReceiver mUsbReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SpectrumControl", "####### onResume! ");

        // The receiver is registered on every USB onResume; a failed registration is only logged.
        if (mConType.equals("usb")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            try {
                registerReceiver(mUsbReceiver, filter);
            } catch (Exception e) {
                Log.e("SpectrumControl", e.toString());
            }
            Log.d("SpectrumControl", "**# [USB Receiver] registerReceiver.");
        }


        // Wi-Fi reconnects on every resume, while USB connects once and then relies on isRetrying.
        if (mConType.equals("wifi")) {
            request_SpectrumSetup();
        } else {
            Log.d("SpectrumControl", "#[USB]#  isRetrying = " + isRetrying);
            // This return skips all the preference loading below, so the fields keep their earlier
            // values.
            if (isRetrying) {
                USBDeviceConnectProgressDialog = ProgressDialog.show(SpectrumControl_backup.this, null, null, true, true);
                USBDeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
                USBDeviceConnectProgressDialog.setCancelable(true);
                Log.d("SpectrumControl", "#[USB]#  return onResume()");
                return;
            } else {
                Log.d("SpectrumControl", "onResume usbtmc connect");
                request_SpectrumSetup();
                isRetrying = true;
            }
        }

        if (m_specData == null) {
            m_specData = new SpectrumSetupData();

        }
        // Counters and flags are reset after the connect request has already been started above.
        retryCnt = 3;
        watchdog_cnt = 0;
        isConnected = false;
        callSpecCtrl = false;


        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        mOperationMode = SP.getString("OperationMode", "0");
        Log.d("SpectrumControl", "onResume operation mode = " + mOperationMode);
        if (mOperationMode.equals("0")) {
            m_bSpectrumClearanceMode = false;
        } else if (mOperationMode.equals("1")) {
            m_bSpectrumClearanceMode = true;
        }


        String masureBW = SP.getString("masureBW", "1");  //Default 1

        // For example a stored "1.5" becomes 1500000.0 Hz.
        mMeasureBW = (float) (Double.parseDouble(masureBW) * 1000000);
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

        Log.d("SpectrumControl", "onResume! ----> mMeasureBW " + mMeasureBW);

        mTDD_isGatedSweepOn = SP.getBoolean("tdd_gatedsweep", false);
        if (mTDD_isGatedSweepOn) mGatedSweepMode = "0";
        else mGatedSweepMode = "1";

        Log.d("SpectrumControl", "tdd_gatedsweep = " + mTDD_isGatedSweepOn + " / " + mGatedSweepMode);

        mTDD_StdSignal = Integer.parseInt(SP.getString("tdd_stdsignal", "0"));
        mTDD_GateDelay = SP.getString("tdd_gate_delay", "1.3");
        mTDD_GateLength = SP.getString("tdd_gate_length", "0.7");
        mTDD_GatePeriod = SP.getString("tdd_gate_period", "10");

        // The span default differs by target: "30" for CA4G and "30000000" for other targets.
        if (mTargetType.equals("CA4G")) {
            mTDD_Span = SP.getString("tdd_span", "30");
        } else {
            mTDD_Span = SP.getString("tdd_span", "30000000");
        }// Default 30000000
        mCA5GVer = SP.getString("FWVer", null);

        Log.d("SpectrumControl", "onResume! ----> GatedSweepOn " + mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "onResume! ----> mTDD_Span " + mTDD_Span);
        Log.d("SpectrumControl", "onResume! ----> mTDD_StdSignal " + mTDD_StdSignal);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GateDelay " + mTDD_GateDelay);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GateLength " + mTDD_GateLength);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GatePeriod " + mTDD_GatePeriod);


        // Defaults to the centre column 250.
        mTrackingPos = Integer.parseInt(SP.getString("trackingpos", "" + 250));

        long mTrackingPosFreqTmp = 0;

        if (mTargetType.equals("CA4G")) {
            long mStartFreq_tmp = mStartFreq.isEmpty() ? 0 : Long.parseLong(mStartFreq);
            long mSpan_tmp = mSpan.isEmpty() ? 0 : Long.parseLong(mSpan);
            // For example start 700,000,000 and span 10,000,000 give a 20,000 step, so position
            // 250 gives 705,000,000.
            mTrackingPosFreqTmp = mStartFreq_tmp + (mSpan_tmp / 500) * mTrackingPos;
        } else {//CA5G, ONA

            if (mTDD_isGatedSweepOn) {
                // span is stored either in Hz (long strings) or in MHz (short strings)
                long tdd_span = 0;
                // A value containing "." is read as Hz when longer than six characters and as MHz
                // otherwise, so "30.5" gives 30,500,000. Without ".", anything longer than four
                // digits is Hz, so both "30" and "30000000" give 30,000,000.
                if (mTDD_Span.contains(".")) {
                    double span_dbl = Double.parseDouble(mTDD_Span);
                    if (mTDD_Span.length() > 6) {
                        tdd_span = (long) span_dbl;
                    } else {
                        tdd_span = (long) 1000000 * (long) span_dbl;
                    }
                } else {
                    if (mTDD_Span.length() > 4) {
                        tdd_span = (long) 1 * Long.parseLong(mTDD_Span);
                    } else {
                        tdd_span = (long) 1000000 * Long.parseLong(mTDD_Span);
                    }
                }
                String mTDD_Span_Str = String.valueOf(tdd_span);
                // Offset is counted from the centre: with a 30,000,000 span the step is 60,000, so
                // position 300 gives a count of -50 and mCenterFreq + 3,000,000.
                int mTrackingPosFreqCnt = 250 - mTrackingPos;
                mTrackingPosFreqTmp = Long.parseLong(mCenterFreq) - (Long.parseLong(mTDD_Span_Str) / 500) * mTrackingPosFreqCnt;

                Log.d("SpectrumControl", "onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 1" + mTrackingPosFreqTmp);

            } else {
                long mStartFreq_tmp = mStartFreq.isEmpty() ? 0 : Long.parseLong(mStartFreq);
                long mSpan_tmp = mSpan.isEmpty() ? 0 : Long.parseLong(mSpan);
                mTrackingPosFreqTmp = mStartFreq_tmp + (mSpan_tmp / 500) * mTrackingPos;
            }
        }
        mTrackingPosFreq = String.valueOf(mTrackingPosFreqTmp);
        Log.d("SpectrumControl", "onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 2" + mTrackingPosFreq);
        tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
        Log.d("SpectrumControl", "firmware version = " + mCA5GVer);
        // CA5G firmware that passes the version check shows the auto-preamp layout and hides the
        // attenuation icon; older firmware does the reverse.
        if (mTargetType.equals("CA5G")) {
            if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                rl_amp_autopreamp.setVisibility(View.VISIBLE);
                iv_amp_atten.setVisibility(View.GONE);
                rl_btminfo6_autopreamp.setVisibility(View.GONE);
            } else {
                rl_amp_autopreamp.setVisibility(View.GONE);
                iv_amp_atten.setVisibility(View.VISIBLE);
                rl_btminfo6_autopreamp.setVisibility(View.GONE);
            }
        } else {
            if (mTargetType.equals("CA5G")) {
                rl_amp_autopreamp.setVisibility(View.VISIBLE);
                rl_btminfo6_autopreamp.setVisibility(View.VISIBLE);
                rl_amp_preamp2.setVisibility(View.GONE);
            } else {
                // CA4G and ONA targets reach this branch, which hides all three preamp layouts.
                rl_amp_autopreamp.setVisibility(View.GONE);
                rl_btminfo6_autopreamp.setVisibility(View.GONE);
                rl_amp_preamp2.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The back key is consumed here so exitByBackKey alone decides whether the activity finishes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callSpecCtrl = true;
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Steps back one level at a time: nested flipper panels close first, and only from child 0
     * does it close connections and finish.
     */
    protected void exitByBackKey() {

        Log.d("SpectrumControl", "exitByBackKey pressed");
        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
            Log.d("SpectrumControl", "exitByBackKey mTrackingPosFreq = " + mTrackingPosFreq + " / " + mTrackingPos);
            if (isHold == true) {
                Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_err_ca5g_hold, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // CA4G exits stop the spectrum timer before any panel handling.
            if (timer_spec != null) {
                timer_spec.cancel();
                timer_spec = null;
            }
        }

        // Keypad types 21 to 23 belong to the TDD panel, so back returns to child 14 instead of
        // the main view.
        if (btmFlipper.getDisplayedChild() == 1) {
            if (keypayType == 21
                    || keypayType == 22
                    || keypayType == 23) {
                btmFlipper.setDisplayedChild(14);
                return;
            }
        }

        // Leaving the TDD panel goes through setTDD_Exit_SCPI rather than switching the child
        // directly.
        if (btmFlipper.getDisplayedChild() == 14) {
            setTDD_Exit_SCPI();
            return;
        }

        if (btmFlipper.getDisplayedChild() == 7 && mMeasureMode == 2) {
            rl_marker_popup.setVisibility(View.GONE);
            disableMarkerReady();
            // The marker position is copied only when at least one marker is active, so
            // isMarkerPosition is not read otherwise.
            if (0 < activeMarkerCnt) {
                mMarkerPos = isMarkerPosition[activeMarkerNo];
            }

            refreshMeasureMode();
            btmFlipper.setDisplayedChild(0);

        } else if (btmFlipper.getDisplayedChild() != 0) {
            btmFlipper.setDisplayedChild(0);
        } else {
            callSpecCtrl = true;
            if ((mTargetType.equals("CA5G") || mTargetType.equals("ONA"))) {
                // Cleared first, so a Wi-Fi 5G/ONA exit returns RESULT_CANCELED; the USB branch
                // below sets it back to true.
                isConnected = false;

                if (ssocket5G != null) {
                    // The live-feed stop is sent before the timer and sockets are shut down so the
                    // command can still go out.
                    sendLiveFeedStopCmd();
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    // A running client is marked disconnected and given 100 ms before its socket
                    // is closed; if it is not alive, the later null check closes it instead.
                    if (ssocket5G.isAlive()) {
                        ssocket5G.setConnected(false);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        ssocket5G.closeSocket();
                        ssocket5G = null;
                    }
                    try {
                        // Waits 1.2 s after the client before closing the server socket.
                        Thread.sleep(1200);
                    } catch (Exception e) {
                    }
                    if (m_sockserver5G != null) {
                        m_sockserver5G.closeSocket();
                        m_sockserver5G = null;
                        Log.d("SpectrumControl","m_sockserver5G close socket!");
                    }


                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                    if (ssocket5G != null) {
                        ssocket5G.setConnected(false);
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        ssocket5G.closeSocket();
                        ssocket5G = null;

                    }


                }
                // The CA5G/ONA exit always pauses a further 2 s before returning a result.
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
            }
            // USB exits always report RESULT_OK after sending the live-feed stop command.
            if (mConType.equals("usb")) {
                isConnected = true;
                sendLiveFeedStopCmd();
            }

            Intent intent = this.getIntent();
            if (isConnected) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }


}
