package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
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
import java.util.Timer;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;

public class SpectrumControl extends AppCompatActivity {
    final Context mContext = this;

    ImageView iv_amp_atten;
    TextView tv_measure_tracking_value;
    ImageView iv_tags_ssbautosearch_progress;
    RelativeLayout rl_tags_ssb_autosearch_stop;
    RelativeLayout rl_marker_popup;
    RelativeLayout rl_bwV_auto,rl_bwV_3m,rl_bwV_300k,rl_bwV_10k,rl_bwV_3k,rl_bwV_1k,rl_bwV_tags_240k,rl_bwV_tags_120k,rl_bwV_tags_60k;
    RelativeLayout rl_amp_autopreamp,rl_amp_preamp2,rl_sepcCtl_info_markerarea;
    RelativeLayout rl_btminfo6_autopreamp, rl_btminfo8_preamp2;
    private Timer timer;
    private Timer timer_spec;
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0F;
    private float mMeasureBW_banCnt = 1.0F;
    /**
     * This is a trace point index out of 500. 250 is the centre.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private int mMarkerPos = 0;
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mSpan = "1000000";
    /**
     * "1" means gated sweep off, and "0" means on.
     */
    private String mGatedSweepMode = "1";
    private boolean isHold = false;
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;
    SpectrumSetupData m_specData = new SpectrumSetupData();
    public int keypayType;
    public int activeMarkerCnt;
    public int activeMarkerNo;
    public int[] isMarkerPosition;
    private ViewFlipper btmFlipper;
    private ProgressDialog USBDeviceConnectProgressDialog;
    boolean isConnected;
    boolean callSpecCtrl;
    private int retryCnt;
    private String mTDD_Span;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;
    private boolean mTDD_isGatedSweepOn;
    private int mTDD_StdSignal;
    private String mConType;
    private boolean isRetrying;
    private String mCA5GVer;
    private boolean m_bSpectrumClearanceMode;
    private String mOperationMode;
    private boolean m_bTAGSMode;
    private boolean m_isTAGSModeOn;
    private boolean m_bRANTAGSEnable;
    private boolean m_bSSBAutoSearchRunning;
    private boolean m_bTAGSSearchRunning;
    private String mTAGSMode;
    private String mRANTAGSMode;
    TextView tv_tdd_tagssync;
    ImageView iv_tags_lte_search_progress;
    RelativeLayout rl_tags_lte_search_stop;
    ImageView iv_tags_search_progress;
    RelativeLayout rl_tags_search_stop;
    private int watchdog_cnt;
    BroadcastReceiver mUsbReceiver;
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SpectrumControl", "####### onResume! ");
        // mConType must be set before the first resume, since both checks call equals on it.
        // Connection types other than "usb" and "wifi" go down the USB branch.
        if (mConType.equals("usb")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            try {
                registerReceiver(mUsbReceiver, filter);
            } catch (Exception e) {
                Log.e("SpectrumControl", e.toString());
            }
            Log.d("SpectrumControl", "**# [USB Receiver] registerReceiver.");
        }
        if (mConType.equals("wifi")) {
            request_SpectrumSetup();
        } else {
            Log.d("SpectrumControl", "#[USB]#  isRetrying = " + isRetrying);
            // Only the first USB resume requests the setup. Later USB resumes show a cancelable
            // progress dialog and return here, skipping every reset and preference reload below.
            if (isRetrying == true) {
                USBDeviceConnectProgressDialog = ProgressDialog.show(this, null, null, true, true);
                USBDeviceConnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                USBDeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
                USBDeviceConnectProgressDialog.setCancelable(true);
                Log.d("SpectrumControl", "#[USB]#  return onResume()");
                return;
            } else {
                Log.d("SpectrumControl","onResume usbtmc connect");
                request_SpectrumSetup();
                isRetrying = true;
            }
        }

        if (m_specData == null) {
            m_specData = new SpectrumSetupData();
        }
        retryCnt = 3;
        watchdog_cnt = 0;
        isConnected = false;
        callSpecCtrl = false;

        changeTDDLayout();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        mOperationMode = prefs.getString("OperationMode", "0");
        Log.d("SpectrumControl","onResume operation mode = " + mOperationMode);

        // Only "0" and "1" change the clearance flag. Any other value keeps its previous state.
        if(mOperationMode.equals("0")) {
            m_bSpectrumClearanceMode = false;
        } else if (mOperationMode.equals("1")) {
            m_bSpectrumClearanceMode = true;
        }

        mTAGSMode = prefs.getString("ih_mode", "0");
        Log.d("SpectrumControl", "onResume ih mode = " + mTAGSMode);
        mRANTAGSMode = prefs.getString("RANTAGSEnable", "true");
        // Any value other than the exact string "true" disables RAN TAGS.
        if(mRANTAGSMode.equals("true"))
            m_bRANTAGSEnable = true;
        else {
            m_bRANTAGSEnable = false;
        }
        Log.d("SpectrumControl","onResume ran tags = " + mRANTAGSMode + " / " + m_bRANTAGSEnable);

        RelativeLayout.LayoutParams params_btminfo_marker = new RelativeLayout.LayoutParams(520,500);
        // TAGS mode ("1") hides the normal VBW choices, and normal mode hides the TAGS-only 240k,
        // 120k and 60k choices. The views hidden in either branch stay hidden for the life of this
        // activity.
        if(mTAGSMode.equals("1"))
        {
            //TAGS Mode
            params_btminfo_marker.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params_btminfo_marker.setMargins(0,146,106,0);

            m_bTAGSMode = true;
            m_isTAGSModeOn = true;

            tv_tdd_tagssync.setVisibility(View.VISIBLE);

            rl_bwV_auto.setVisibility(View.GONE);
            rl_bwV_3m.setVisibility(View.GONE);
            rl_bwV_300k.setVisibility(View.GONE);
            rl_bwV_10k.setVisibility(View.GONE);
            rl_bwV_3k.setVisibility(View.GONE);
            rl_bwV_1k.setVisibility(View.GONE);

            rl_sepcCtl_info_markerarea.setLayoutParams(params_btminfo_marker);

        } else {
            //Normal Mode
            params_btminfo_marker.setMargins(0,156,24,0);

            m_bTAGSMode = false;
            m_isTAGSModeOn = false;

            tv_tdd_tagssync.setVisibility(View.GONE);

            rl_bwV_tags_240k.setVisibility(View.GONE);
            rl_bwV_tags_120k.setVisibility(View.GONE);
            rl_bwV_tags_60k.setVisibility(View.GONE);
        }

        // Search progress and stop controls start hidden on every resume, whatever state they were
        // left in.
        iv_tags_ssbautosearch_progress.setVisibility(View.GONE);
        rl_tags_ssb_autosearch_stop.setVisibility(View.GONE);

        rl_tags_lte_search_stop.setVisibility(View.GONE);
        iv_tags_search_progress.setVisibility(View.GONE);
        iv_tags_lte_search_progress.setVisibility(View.GONE);
        rl_tags_search_stop.setVisibility(View.GONE);

        // The preference holds MHz, for example "1" becomes 1000000 Hz. A non-numeric value throws
        // here.
        mMeasureBW = (float) (Double.parseDouble(prefs.getString("masureBW", "1"))*1e+6);
        if (mSpan != null) {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        }
        Log.d("SpectrumControl", "onResume! ----> mMeasureBW " + mMeasureBW);

        mTDD_isGatedSweepOn = prefs.getBoolean("tdd_gatedsweep", false);
        // The mode string is inverted: "0" means gated sweep on and "1" means off.
        if(mTDD_isGatedSweepOn)
            mGatedSweepMode = "0";
        else
            mGatedSweepMode = "1";

        Log.d("SpectrumControl", "tdd_gatedsweep = " + mTDD_isGatedSweepOn + " / " + mGatedSweepMode);

        // The stored standard signal must be an integer string, or parseInt throws.
        mTDD_StdSignal = Integer.parseInt(prefs.getString("tdd_stdsignal", "0"));
        mTDD_GateDelay = prefs.getString("tdd_gate_delay", "1.3");
        mTDD_GateLength = prefs.getString("tdd_gate_length", "0.7");
        mTDD_GatePeriod = prefs.getString("tdd_gate_period", "10");

        // The default span is in MHz for CA4G and in Hz for other targets.
        if(mTargetType.equals("CA4G")) {
            mTDD_Span = prefs.getString("tdd_span", "30");
        } else {
            mTDD_Span = prefs.getString("tdd_span", "30000000");
        }

        // This is null when no firmware version has been stored, and it is passed on unchanged to
        // the CA5G version check.
        mCA5GVer = prefs.getString("FWVer", null);

        Log.d("SpectrumControl", "onResume! ----> GatedSweepOn " + mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "onResume! ----> mTDD_Span " + mTDD_Span);
        Log.d("SpectrumControl", "onResume! ----> mTDD_StdSignal " + mTDD_StdSignal);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GateDelay " + mTDD_GateDelay);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GateLength " + mTDD_GateLength);
        Log.d("SpectrumControl", "onResume! ----> mTDD_GatePeriod " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "onResume! ----> mSpan " + mSpan);


        long centerFreq=0L;

        // The position read here replaces the field before the frequency is computed.
        // calTrackingBwban above still used the previous value.
        mTrackingPos = Integer.parseInt(prefs.getString("trackingpos","250"));
        if(mTargetType.equals("CA4G"))
            centerFreq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500L)*mTrackingPos;
        else {
            if (mTDD_isGatedSweepOn) {
                // Gated sweep: tracking position is measured from the center of the TDD span
                String gateTPSpan;
                long span = 0;

                if (mTDD_Span.contains(".")) {
                    double dTmp = Double.parseDouble(mTDD_Span);
                    // A span with a decimal point and of up to 6 characters is read as MHz and
                    // scaled to Hz.
                    if (mTDD_Span.length() <= 6)
                        span = (long) dTmp * 1000000;
                    else {
                        span = Long.parseLong(mTDD_Span);
                        span *= 1;
                    }
                } else {
                    // A span without a decimal point and of up to 4 characters is read as MHz
                    // ("30" becomes 30000000). Longer values are already in Hz, which matches the
                    // non-CA4G default "30000000".
                    if (mTDD_Span.length() <= 4)
                        span = Long.parseLong(mTDD_Span) * 1000000;
                    else {
                        span = Long.parseLong(mTDD_Span);
                        span *= 1;
                    }
                }

                gateTPSpan = String.valueOf(span);
                // Gated sweep measures the tracking position from the screen centre (point 250 of
                // 500). For example, centre 100000000, span 30000000 and position 200 give 250-200
                // = 50 points of 60000 Hz, so 100000000 - 3000000 = 97000000. Position 250 returns
                // the centre itself.
                int markerpos = 250 - mTrackingPos;
                centerFreq = Long.parseLong(mCenterFreq) - (Long.parseLong(gateTPSpan) / 500L) * markerpos;
                Log.d("SpectrumControl", "onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 1" + centerFreq);
            } else {
                centerFreq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500L)*mTrackingPos;
            }
        }
        mTrackingPosFreq = String.valueOf(centerFreq);
        Log.d("SpectrumControl","onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 2" + mTrackingPosFreq);

        // mTrackingPosFreq always holds a whole number of Hz, so it parses back as a double
        // without loss for display.
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));

        Log.d("SpectrumControl", "firmware version = " + mCA5GVer);

        if(mTargetType.equals("CA5G")) {
            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                rl_amp_autopreamp.setVisibility(View.VISIBLE);
                iv_amp_atten.setVisibility(View.GONE);
                rl_btminfo6_autopreamp.setVisibility(View.GONE);
            } else {
                rl_amp_autopreamp.setVisibility(View.GONE);
                iv_amp_atten.setVisibility(View.VISIBLE);
                rl_btminfo6_autopreamp.setVisibility(View.GONE);
            }
        } else if (mTargetType.equals("ONA")){
            rl_amp_autopreamp.setVisibility(View.VISIBLE);
            rl_btminfo6_autopreamp.setVisibility(View.GONE);
            iv_amp_atten.setVisibility(View.GONE);
            rl_amp_preamp2.setVisibility(View.GONE);
            rl_btminfo8_preamp2.setVisibility(View.GONE);
        } else {
            rl_amp_autopreamp.setVisibility(View.GONE);
            rl_btminfo6_autopreamp.setVisibility(View.GONE);
            rl_amp_preamp2.setVisibility(View.GONE);
            rl_btminfo8_preamp2.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here, and callSpecCtrl is set even when exitByBackKey
            // refuses to leave.
            callSpecCtrl = true;
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void exitByBackKey() {

        Log.d("SpectrumControl","exitByBackKey pressed");

        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
            Log.d("SpectrumControl","exitByBackKey mTrackingPosFreq = " + mTrackingPosFreq + " / " + mTrackingPos);

            // CA5G and ONA refuse to leave while the trace is held or a TAGS search is running.
            // The user must stop these first, and the screen stays as it is.
            if (isHold == true) {
                Toast.makeText(this, R.string.specCtrl_toast_err_ca5g_hold, Toast.LENGTH_SHORT).show();
                return;
            }

            if (m_isTAGSModeOn) {
                if (m_bSSBAutoSearchRunning) {
                    //Stop TAGS SSB auto search points measurement first before exit from the spectrum control screen.
                    Toast.makeText(mContext, R.string.specCtrl_toast_ssbautosearch_running, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (m_bTAGSSearchRunning) {
                    //Stop TAGS LTE Band Search before exit from the spectrum control screen.
                    Toast.makeText(mContext, R.string.specCtrl_toast_tagssearch_running, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            // Other targets stop their polling timer before any view change, even when the back
            // key only switches views.
            if (timer_spec != null) {
                timer_spec.cancel();
                timer_spec = null;
            }
        }

        // From child 1 with keypad types 21 to 23, back returns to the time-domain view: child 15
        // for CA5G and ONA, child 14 otherwise.
        if (btmFlipper.getDisplayedChild() == 1) {
            if (keypayType == 21
                    || keypayType == 21
                    || keypayType == 22
                    || keypayType == 23) {
                if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
                    btmFlipper.setDisplayedChild(15);
                } else {
                    btmFlipper.setDisplayedChild(14);
                }
                return;
            }
        }

        if (btmFlipper.getDisplayedChild() == 14) { // get back time domain mode
            setTDD_Exit_SCPI();
        } else if (btmFlipper.getDisplayedChild() == 15) { // get back time domain mode rev
            setTDD_Exit_SCPI_Rev();
        } else if (btmFlipper.getDisplayedChild() == 7 && mMeasureMode == 2) { // get back by marker back key
            rl_marker_popup.setVisibility(View.GONE);
            disableMarkerReady();
            //marker pos 혹시 활성화 되어 있으면 적용은 해둔다.
            if (activeMarkerCnt > 0) {
                // This assumes activeMarkerNo indexes a filled slot of isMarkerPosition whenever
                // any marker is active.
                mMarkerPos = isMarkerPosition[activeMarkerNo];
            }
            refreshMeasureMode();
            btmFlipper.setDisplayedChild(0);
        } else {
            if (btmFlipper.getDisplayedChild() != 0) { // get back main view
                btmFlipper.setDisplayedChild(0);
            } else { // finish activity main
                // check callSpecCtrl flag
                callSpecCtrl = true;

                if ( mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                    isConnected = false;
                    if (ssocket5G != null) {
                        // The live feed is stopped while ssocket5G still exists. The pauses
                        // between steps give each close time to take effect before the server
                        // socket and the final client close.
                        sendLiveFeedStopCmd();

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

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
                            Thread.sleep(1200);
                        } catch (Exception e) {
                        }
                        if (m_sockserver5G != null) {
                            m_sockserver5G.closeSocket();
                            m_sockserver5G = null;
                            Log.d("SpectrumControl", "m_sockserver5G close socket!");
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        // This second close only runs when the client socket was not alive above,
                        // so it is still non-null at this point.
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
                    // Together these sleeps hold the key-event thread for up to about 3.4 seconds
                    // before finish().
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                }

                //stop monitor
                if (mConType.equals("usb")) {
                    // A USB connection always reports RESULT_OK. For CA5G and ONA over other
                    // links, isConnected was cleared above, so they report RESULT_CANCELED.
                    isConnected = true;
                    sendLiveFeedStopCmd();
                }

                Intent intent = getIntent();
                if (isConnected == true) {
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        }
    }

    /**
     * This maps a ratio index "0" to "5" onto its ratio string. Any other input returns an empty
     * string.
     */
    public String getBWRatio(String currentBW) {
        String result = "";


        if (currentBW.equals("0")) {
            result = "1";
        } else if (currentBW.equals("1")) {
            result = "0.3";
        } else if (currentBW.equals("2")) {
            result = "0.1";
        } else if (currentBW.equals("3")) {
            result = "0.03";
        } else if (currentBW.equals("4")) {
            result = "0.01";
        } else if (currentBW.equals("5")) {
            result = "0.003";
        }
        return result;
    }

    /**
     * This maps a bandwidth in whole Hz onto a display label. Only exact strings match, so
     * "1000000.0" or an unlisted value gives an empty string.
     */
    public String getBWValue(String currentBW) {
        String result = "";

        if (currentBW.equals("1000")) {
            result = "1 kHz";
        } else if (currentBW.equals("3000")) {
            result = "3 kHz";
        } else if (currentBW.equals("10000")) {
            result = "10 kHz";
        } else if (currentBW.equals("30000")) {
            result = "30 kHz";
        } else if (currentBW.equals("100000")) {
            result = "100 kHz";
        } else if (currentBW.equals("300000")) {
            result = "300 kHz";
        } else if (currentBW.equals("1000000")) {
            result = "1 MHz";
        } else if (currentBW.equals("3000000")) {
            result = "3 MHz";
        } else if (currentBW.equals("1")) {
            result = "1 Hz";
        } else if (currentBW.equals("3")) {
            result = "3 Hz";
        } else if (currentBW.equals("10")) {
            result = "10 Hz";
        } else if (currentBW.equals("30")) {
            result = "30 Hz";
        } else if (currentBW.equals("100")) {
            result = "100 Hz";
        } else if (currentBW.equals("300")) {
            result = "300 Hz";
        } else if (currentBW.equals("240000")) {
            result = "240 kHz";
        } else if (currentBW.equals("120000")) {
            result = "120 kHz";
        } else if (currentBW.equals("60000")) {
            result = "60 kHz";
        }

        return result;
    }

}
