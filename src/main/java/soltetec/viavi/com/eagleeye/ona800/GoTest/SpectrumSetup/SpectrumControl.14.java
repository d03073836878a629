package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ActivityHandler;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;

public class SpectrumControl extends AppCompatActivity {

    // USB TMC connection status
    private boolean mStatusUsbTmcConnected = true;
    private boolean mStatusUsbTmcRetrying = false;

    // set when the user leaves the screen
    boolean mStatusLeavingScreen = false;

    private ViewFlipper btmFlipper;
    private ImageView iv_amp_atten;
    private ImageView iv_tags_lte_search_progress;
    private ImageView iv_tags_search_progress;
    private ImageView iv_tags_ssbautosearch_progress;
    private boolean mSkipGpsLockDebug;
    private SoundEffect mSound;
    private TextView mTvPeakDebug;
    private ProgressDialog mUsbConnectDialog;
    private RelativeLayout rl_amp_autopreamp;
    private RelativeLayout rl_amp_preamp2;
    private RelativeLayout rl_bottom_main_bw;
    private RelativeLayout rl_bottom_main_freq;
    private RelativeLayout rl_btminfo6_autopreamp;
    private RelativeLayout rl_btminfo8_preamp2;
    private RelativeLayout rl_bwV_10k;
    private RelativeLayout rl_bwV_1k;
    private RelativeLayout rl_bwV_300k;
    private RelativeLayout rl_bwV_3k;
    private RelativeLayout rl_bwV_3m;
    private RelativeLayout rl_bwV_auto;
    private RelativeLayout rl_bwV_tags_120k;
    private RelativeLayout rl_bwV_tags_240k;
    private RelativeLayout rl_bwV_tags_60k;
    private RelativeLayout rl_marker_popup;
    private RelativeLayout rl_sepcCtl_info_markerarea;
    private RelativeLayout rl_tags_lte_search_stop;
    private RelativeLayout rl_tags_search_stop;
    private RelativeLayout rl_tags_ssb_autosearch_stop;
    private TextView tv_measure_tracking_value;
    private TextView tv_tdd_tagssync;
    private AlertDialog mUsbConnectLostDialog = null;
    final Context mContext = this;
    private String mInstrumentIp = null;
    private int mInstrumentPort = 5600;
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0F;
    private float mMeasureBW_banCnt = 1.0F;
    /**
     * Middle of the 0 to 500 positions used by the tracking frequency calculation.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private boolean mStatusHold = false;
    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();
    public int mKeypayType = 0;
    private boolean mStatusSpectrumSetupApplied = false;
    /**
     * Reset to 3 on resume and after each successful network connect.
     */
    private int mConnectTimeoutRetriesLeft = 3;
    boolean mStatusConnected = false;
    private boolean mOperationClearanceMode = false;
    private boolean mInstrumentScreenLock = true;
    private String mOperationMode = "";
    private String mOperationHuntingMode = "";
    private String mInstrumentVersion = "";
    private String mInstrumentSelectRanTags = "";
    private String mInstrumentConnectionType = "wifi";
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mSpan = "1000000";
    /**
     * "1" means the TDD gated sweep is off; onResume sets "0" when it is on.
     */
    private String mGatedSweepMode = "1";
    private int mTDD_StdSignal = 0;
    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GatePeriod = "10";
    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_GatedSweepMode = false;
    private boolean mTAGS_ModeActive = false;
    private boolean mTAGS_RanModeActive = false;

    private final Handler chartHandler =
            new ActivityHandler<>(this, DISPATCH_CHART);

    private Timer mChartTimer;

    /**
     * The timer runs on its own thread and only posts an empty message, so chart work happens on
     * the handler's thread. Call stopChartSchedule before starting again.
     */
    private void startChartSchedule(long delay, long period) {
        mChartTimer = new Timer();
        mChartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                chartHandler.sendMessage(chartHandler.obtainMessage());
            }
        }, delay, period);
    }

    /**
     * Cancelling and clearing the field make repeated calls harmless.
     */
    private void stopChartSchedule() {
        if (mChartTimer != null) {
            mChartTimer.cancel();
            mChartTimer = null;
        }
    }

    private final Handler traceHandler =
            new ActivityHandler<>(this, DISPATCH_TRACE);

    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // The connection type is read at each call, so changing it affects the next network
            // check.
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    private final Handler mHandler_connectTimeout =
            new ActivityHandler<>(this, DISPATCH_CONNECT_TIMEOUT);

    private final Handler mConnectionLostHandler =
            new ActivityHandler<>(this, DISPATCH_CONNECTION_LOST);

    /**
     * Closes a dialog safely, swallowing any exception from an invalid window
     * token (e.g. when the hosting activity has already been destroyed).
     */
    private static void dismissConnectDialog(Dialog dialog, String name) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception exception) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not dismiss the " + name + " dialog", exception);
        }
    }

    /**
     * Reports a lost connection to the instrument through the connection lost handler.
     */
    public void showConnectionLostDialog() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "showing the connection lost dialog");

        // nothing to show while the screen is being left
        if (mStatusLeavingScreen) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "connection lost dialog skipped : spectrum control is open");
            return;
        }

        // device connect dialog may be still showing, because it has a 10 seconds timeout
        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "skipped, device connect dialog is showing");
            return;
        }

        // the connection lost dialog is about to be displayed
        mStatusConnected = false;

        mSound.PlaySound(1, 5);

        // show device connection lost dialog
        if (mInstrumentConnectionType.equals("wifi")) {
            // What 0 is the network variant of the lost dialog and what 2 the usb variant; the
            // failure paths below send the same codes.
            mConnectionLostHandler.sendEmptyMessage(0);
        } else {
            mConnectionLostHandler.sendEmptyMessage(2);
        }
    }

    private ProgressDialog mSpectrumSetupDialog;

    private ProgressDialog mConnectDialog;

    // request to connect the eagle eye server
    private void request_SpectrumSetup() {
        // Any dialogs left from an earlier attempt are closed first so repeated calls do not stack
        // them.
        dismissConnectDialog(mConnectDialog, "connect");
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
        dismissConnectDialog(mSpectrumSetupDialog, "spectrum setup");

        // stop the graph scheduling
        stopChartSchedule();

        // device connect dialog
        mConnectDialog = ProgressDialog.show(this, null, null, true, true);
        mConnectDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mConnectDialog.setContentView(R.layout.progress_layout);
        // What 1001 fires after 10 seconds if nothing has removed it, which is why the connect
        // dialog may still be up when a lost connection is reported.
        mHandler_connectTimeout.sendEmptyMessageDelayed(1001, 1000 * 10);

        // set spectrum setup applied
        mStatusSpectrumSetupApplied = false;
        mSpectrumSetupDialog =
                ProgressDialog.show(mContext, null, null, true, true);
        mSpectrumSetupDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mSpectrumSetupDialog.setContentView(R.layout.progress_layout);
        mSpectrumSetupDialog.setCancelable(false); // 입력 차단

        if (mInstrumentConnectionType.equals("usb"))
            request_SpectrumData_usb();
        else
            request_SpectrumData_network();
    }

    // connect to instrument over the network
    private void request_SpectrumData_network() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "requesting spectrum data over the network, ip = " + mInstrumentIp + ", port = " + mInstrumentPort);
        // connect to the instrument, and then acquire the screen lock
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (mInstrument.connectNetwork(mInstrumentIp, mInstrumentPort)) {
                        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "control client = connected");

                        // move the interference analyzer,
                        // unless the TDD gated sweep or the TAGS mode is active
                        if (mGatedSweepMode.equals("1") && !mTAGS_ModeActive) {
                            mInstrument.moveInterferenceAnalyzer();
                        }

                        mInstrumentScreenLock = true;
                        mInstrument.setScreenLock(true);

                        // check the center frequency range of the instrument
                        request_SpectrumData_Range();

                        // start the trace feed
                        if (mInstrument.isTransportConnected()) {
                            try {
                                mInstrument.startTrace(traceHandler, 59153);
                                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed started, port = " + 59153);
                            } catch (IOException exception) {
                                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the trace feed: " + exception);
                            }
                        } else {
                            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace server not started, no control connection");
                        }

                        // The connect runs on a worker thread, so status fields and dialogs are
                        // changed only on the UI thread. A successful connect restores the retry
                        // budget to 3.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // update the connection status
                                mStatusConnected = true;
                                dismissConnectDialog(mConnectDialog, "connect");
                                dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
                                mConnectTimeoutRetriesLeft = 3;
                                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "control connection = up");
                            }
                        });
                    } else {
                        // Any false return from connectNetwork is handled as a failed connect.
                        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "control client = already open");
                        onNetworkConnectFailed("");
                        return;
                    }
                } catch (IOException exception) {
                    onNetworkConnectFailed(": " + exception);
                }
            }
        }).start();
    }

    /**
     * Network connect failed or exception occurred
     */
    private void onNetworkConnectFailed(String whyMsg) {
        // Called from the worker thread, so state and the dialog request are moved to the UI
        // thread. Network failures always use what 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusConnected = false;
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "network connect failed, retries left = "
                        + mConnectTimeoutRetriesLeft + whyMsg);

                // Device Connection Lost
                mSound.PlaySound(1, 5);

                mConnectionLostHandler.sendEmptyMessage(0);
            }
        });
    }

    // connect to instrument over usb
    private void request_SpectrumData_usb() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "requesting spectrum data over usb");

        try {
            // connect to USB device and open the stream
            mInstrument.connectUsb(mContext, traceHandler);
        } catch (IOException exception) {
            mStatusConnected = false;
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb connect = failed, retries left = "
                    + mConnectTimeoutRetriesLeft + ": " + exception);

            // Device Connection Lost
            mSound.PlaySound(1, 5);

            // On failure the method returns here, so the connect and setup dialogs opened by
            // request_SpectrumSetup stay up.
            mConnectionLostHandler.sendEmptyMessage(2);
            return;
        }

        // The dialogs are dismissed only after connectUsb returns without throwing.
        dismissConnectDialog(mConnectDialog, "connect");
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
        mStatusConnected = true;
        mStatusUsbTmcConnected = true;

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb connected ok");

        // pass the TAGS mode and the RAN TAGS selection to the instrument
        mInstrument.setUsbTagsType(
                mTAGS_ModeActive, "true".equals(mInstrumentSelectRanTags));

        // move the interference analyzer,
        // unless the TDD gated sweep or the TAGS mode is active
        if (mGatedSweepMode.equals("1") && ! mTAGS_ModeActive) {
            mInstrument.moveInterferenceAnalyzer();
        }

        mInstrumentScreenLock = true;
        mInstrument.setScreenLock(true);

        // check the center frequency range of the instrument
        request_SpectrumData_Range();

        // start the trace feed
        try {
            // Same trace port as the network path.
            mInstrument.startTrace(traceHandler, 59153);
        } catch (IOException exception) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the usb trace feed: " + exception);
        }
    }

    // queries the center frequency (MHz) and resets it to 2000 MHz when it is out of range
    private void request_SpectrumData_Range() {
        String centerFreq = mScpi.queryCenterFrequency();
        // An empty reply leaves the centre frequency untouched.
        if (centerFreq.isEmpty()) return;

        double centerFreqMhz = Double.parseDouble(centerFreq);
        // The instrument reports MHz, so the bounds are in Hz: 9500 Hz up to 5.9999995e9 Hz. A
        // reply of "6000" gives 6.0e9, which is out of range, so the centre is reset to "2000"
        // MHz. A non-numeric reply makes parseDouble throw NumberFormatException.
        if (centerFreqMhz * 1e6 < 9500 || centerFreqMhz * 1e6 > 5.9999995E09) {
            // On the network path this method runs on the worker thread, so the toast has to be
            // posted to the UI thread.
            runOnUiThread(() -> {
                Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_ca5g_6g_freq_center, Toast.LENGTH_LONG).show();
            });

            mScpi.setCenterFrequency("2000");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        mTDD_GatedSweepActive = pref.getBoolean("tdd_gatedsweep", false);
        mTDD_GatedSweepMode = pref.getBoolean("tdd_gatedsweep_mode", false);

        // the gated sweep mode is "0" while the TDD gated sweep is active
        mGatedSweepMode = (mTDD_GatedSweepActive) ? "0" : "1" ;

        rl_bottom_main_freq.setEnabled(!mTDD_GatedSweepActive);
        rl_bottom_main_freq.setAlpha((mTDD_GatedSweepActive)? 0.4f : 1.0f);
        rl_bottom_main_bw.setEnabled(!mTDD_GatedSweepActive);
        rl_bottom_main_bw.setAlpha((mTDD_GatedSweepActive)? 0.4f : 1.0f);

        if (pref.getBoolean("ona800_fps_debug", false))
            mTvPeakDebug.setVisibility(View.VISIBLE);
        else
            mTvPeakDebug.setVisibility(View.GONE);

        mSkipGpsLockDebug = pref.getBoolean("ona800_skip_gps_lock_debug", false);

        // request to connect the eagle eye server
        if (!connectToInstrument()) return;

        if( mSpectrumSetupData == null )
        {
            mSpectrumSetupData = new SpectrumSetupData();
        }

        // Each resume starts with a full retry budget.
        mConnectTimeoutRetriesLeft = 3;

        mStatusConnected = false;
        mStatusLeavingScreen = false;

        changeTDDLayout();

        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mOperationMode = mpref.getString("OperationMode", "0");                // 업무 모드 : Normal or 점유제거
        mOperationClearanceMode = mOperationMode.equals("1");
        mOperationHuntingMode = mpref.getString("ih_mode", "0");
        mTAGS_ModeActive = mOperationHuntingMode.equals("1");
        mInstrumentSelectRanTags = mpref.getString("RANTAGSEnable", "true");
        mTAGS_RanModeActive = mInstrumentSelectRanTags.equals("true");
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "operation mode = " + mOperationMode
                      + ", hunting mode = " + mOperationHuntingMode
                      + ", ran tags = " + mTAGS_RanModeActive);

        RelativeLayout.LayoutParams prm1;
        prm1 = new RelativeLayout.LayoutParams(520, 500);
        // The layout params are applied only in TAGS mode.
        if (mTAGS_ModeActive) {
            prm1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            prm1.setMargins(0, 146, 106, 0);
            rl_sepcCtl_info_markerarea.setLayoutParams(prm1);
        } else {
            prm1.setMargins(0, 156, 24, 0);
        }
        tv_tdd_tagssync.setVisibility(mTAGS_ModeActive ? View.VISIBLE : View.GONE);

        // hide the bandwidth buttons of the mode that is not active
        RelativeLayout[] rl_norm  = new RelativeLayout[]{rl_bwV_auto, rl_bwV_3m, rl_bwV_300k, rl_bwV_10k, rl_bwV_3k, rl_bwV_1k};
        RelativeLayout[] rl_tags  = new RelativeLayout[]{rl_bwV_tags_240k, rl_bwV_tags_120k, rl_bwV_tags_60k};
        // In TAGS mode the normal bandwidth buttons are hidden; otherwise the TAGS ones are
        // hidden.
        RelativeLayout[] rl_tmp   = mTAGS_ModeActive ? rl_norm : rl_tags;

        for (RelativeLayout relativeLayout : rl_tmp) {
            relativeLayout.setVisibility(View.GONE);
        }

        // hide the search progress indicators and stop buttons
        View[] iv_rl_tmp = new View[] {iv_tags_ssbautosearch_progress, rl_tags_ssb_autosearch_stop,
                                       iv_tags_search_progress,        rl_tags_search_stop,
                                       iv_tags_lte_search_progress,    rl_tags_lte_search_stop};

        for (View o: iv_rl_tmp) {
            o.setVisibility(View.GONE);
        }

        // The preference holds MHz; "1" becomes 1e6 Hz.
        mMeasureBW = (float) (1e6 * Double.parseDouble(mpref.getString("masureBW", "1")));
        if( mSpan != null )
        {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        }

        // Recomputed from the same preference read at the top of onResume.
        mTDD_GatedSweepActive = mpref.getBoolean("tdd_gatedsweep", false);
        mGatedSweepMode = (mTDD_GatedSweepActive) ? "0" : "1" ;
        loadTDDGateSettings();

        mInstrumentVersion = mpref.getString("FWVer", null);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep = " + mTDD_GatedSweepActive
                 + ", standard = " + mTDD_StdSignal
                 + ", span = " + mSpan
                 + ", delay = " + mTDD_GateDelay1st
                 + ", length = " + mTDD_GateLength
                 + ", period = " + mTDD_GatePeriod);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "firmware version = " + mInstrumentVersion);

        // restore the tracking position and compute its frequency
        mTrackingPos =  Integer.parseInt(
                mpref.getString("trackingpos", String.valueOf(250)) );

        // In gated sweep the position counts from the centre (250 maps to mCenterFreq); otherwise
        // it counts from mStartFreq. The span is divided by 500 with integer division before
        // multiplying. With the defaults, the step is 1000000 / 500 = 2000 Hz: gated gives
        // 100000000 - 2000 * (250 - 250) = 100000000, and non-gated gives 9900000 + 2000 * 250 =
        // 10400000.
        long trackingPosFrequency = (mTDD_GatedSweepActive) ?
                  (parseLongSafe(mCenterFreq)
                          - (parseLongSafe(mSpan)/500L) * (250 - mTrackingPos))
                :
                  (parseLongSafe(mStartFreq) + parseLongSafe(mSpan)/500L * mTrackingPos);

        mTrackingPosFreq = String.valueOf(trackingPosFrequency);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);

        tv_measure_tracking_value.setText(
                EagleeyeConvert.convertToStringRepresentation(
                        Double.parseDouble(mTrackingPosFreq), true));

        rl_amp_autopreamp.setVisibility(View.GONE);
        rl_btminfo6_autopreamp.setVisibility(View.GONE);
        iv_amp_atten.setVisibility(View.GONE);

        rl_amp_preamp2.setVisibility(View.GONE);
        rl_btminfo8_preamp2.setVisibility(View.GONE);
    }

    private boolean connectToInstrument() {
        if (mInstrumentConnectionType.equals("wifi")) {
            // connect to the instrument over the network
            request_SpectrumSetup();
            return true;
        }

        IntentFilter filter = new IntentFilter();

        // Register USB Permission Listener
        String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try {
            registerReceiver(mUsbReceiver, filter);
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb receiver = registered");
        } catch (Exception exception) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "usb receiver not registered", exception);
        }

        // mStatusUsbTmcRetrying is set after the first usb request, so later resumes show only the
        // usb connect dialog and wait.
        if (mStatusUsbTmcRetrying) {
            // already retrying: show the usb connect dialog and wait
            mUsbConnectDialog = ProgressDialog.show(this, null, null, true, true);
            mUsbConnectDialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
            mUsbConnectDialog.setContentView(R.layout.progress_layout);
            mUsbConnectDialog.setCancelable(true);
            return false;
        }

        request_SpectrumSetup();
        mStatusUsbTmcRetrying = true;
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The flag is set before exitByBackKey runs, including when the back key only changes
            // the displayed page.
            mStatusLeavingScreen = true;
            exitByBackKey();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void exitByBackKey() {
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking_freq = " + mTrackingPosFreq
                 + ", tracking_pos = " + mTrackingPos);

        // ignore the back key while the SSB auto search is running
        if (mTAGS_ModeActive
                && ssbAutoSearchRunning()) {
            return;
        }

        // keypad types 21, 25, 22 and 23 return to the TDD setup page
        if (btmFlipper.getDisplayedChild() == 1
                && (mKeypayType == 21
                || mKeypayType == 25
                || mKeypayType == 22
                || mKeypayType == 23))
        {
            btmFlipper.setDisplayedChild(15);
            return;
        }

        // Leaving page 15 releases the hold first, then sends the TDD exit commands.
        if(btmFlipper.getDisplayedChild() == 15)
        {
            if (mStatusHold == true) {
                setSpectrumHold();
            }

            setTDD_Exit_SCPI();
            return;
        }

        // Page 7 in measure mode 2 clears the marker state before returning to page 0.
        if (btmFlipper.getDisplayedChild() == 7 && mMeasureMode == 2) {
            rl_marker_popup.setVisibility(View.GONE);
            markerClearReady();
            refreshMeasureMode();
            btmFlipper.setDisplayedChild(0);
            return;
        }

        // Any other sub-page goes back to the main page before the screen can be left.
        if (btmFlipper.getDisplayedChild() != 0) {
            btmFlipper.setDisplayedChild(0);
            return;
        }

        // A held spectrum is released before the screen is left.
        if (mStatusHold) {
            setSpectrumHold();
        }
        mStatusLeavingScreen = true;

        mStatusConnected = false;

        // The chart timer is stopped before the instrument is closed so no tick runs against a
        // closed instrument.
        stopChartSchedule();
        mInstrument.close();

        Intent myIntent = getIntent();
        setResult(mStatusConnected ? RESULT_OK : RESULT_CANCELED, myIntent);

        finish();
    }
}
