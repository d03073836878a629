/*
 * Drives a spectrum-analyzer screen: it steps TDD gate lengths, sends gate settings to the
 * instrument as SCPI text, and opens the data link over a Wi-Fi socket or USB-TMC. Gate values are
 * kept twice: as two-decimal millisecond strings (mTDD_*), which are shown and sent, and as
 * integer hundredths (mGate*), which are used for stepping. Connection methods run on new threads
 * after a 100 ms pause and replace ssocket, ssocket5G or deviceTask each time. Results reach the
 * UI through handler messages, and the target type (CA4G, CA5G, ONA) and the connection type (wifi
 * or other) pick the handler and the client class.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

public class SpectrumControl extends AppCompatActivity
{
    /**
     * The what-code that request_SpectrumSetup posts to mHandler_deviceCheckProgressDialog with a
     * 5000 ms delay; it is a public static field and is not final.
     */
    public static int TIME_OUT = 1001;
    private ProgressDialog DeviceConnectProgressDialog;
    String STR_MARKER_SET;
    private ChartService_spectrum_control mService;
    SoundEffect mSound;
    private ProgressDialog spectrumSetupDialog;
    TextView tv_measure_tracking_value;
    TextView tv_tdd_gatedelay_value;
    TextView tv_tdd_gatedelay_value_rev;
    TextView tv_tdd_gatelength_value;
    TextView tv_tdd_gatelength_value_rev;
    final Context mContext = this;
    private String mAddr = null;
    private int mPort = 66;
    private int mPort_5G = 5600;
    /**
     * Marker and tracking index; trackingSetText clamps it to 0..500, and showMarkerKeypad treats
     * the span as 500 steps.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private String mStartFreq = "9900000";
    private String mSpan = "1000000";
    private SocketClient ssocket = null;
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private boolean isSetupComplete = false;
    /**
     * Receives CA4G data from SocketClient or DeviceTask; trace5GHandler is given to 5G DeviceTask
     * instances, while the Wi-Fi 5G socket reports to scpiHandler instead.
     */
    private final TraceHandler traceHandler;
    private final Trace5GHandler trace5GHandler;
    private int watchdog_cnt;
    private int m_nWatchDogMaxCount;
    boolean isConnected;
    private String mTDD_GateDelay;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength;
    private String mTDD_GateLength2nd;
    /**
     * Integer gate values in hundredths of a millisecond. A zero value makes
     * setGateLength_longtouch_Rev reseed it from the matching string.
     */
    private int mGateDelay;
    private int mGateDelay2nd;
    private int mGateLength;
    private int mGateLength2nd;
    private int mTDD_StdSignal;
    private boolean m_bDualGate;
    /**
     * Chooses which delay tv_tdd_gatedelay_value_rev shows: 0 shows the first delay, any other
     * value the second.
     */
    private int m_nGateDelaySelection;
    private final GateLengthTextHandler gatelengthHandler;
    private String mConType;
    private DeviceTask deviceTask;
    private boolean isUSBTMCConnected;
    private AlertDialog USBDeviceConnectLostDialog;
    private Handler handler;
    private String mTAGSMode;
    Handler mHandler_deviceCheckProgressDialog;
    private Runnable updateResults;
    Handler scpiHandler;
    Handler mHandler_showConlost;

    // Gate delay and length are stepped in units of 0.01 ms
    private void setGateLength_longtouch_Rev(int nDir)
    {
        // All four strings must hold numeric text, or parseDouble throws and the step is abandoned
        // before any chart call.
        double fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double fGateLength = Double.parseDouble(mTDD_GateLength);
        double fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);
        double fPrevGateTotal = Math.round((fGateDelay + fGateLength + fGateDelay2nd) * 100.0) / 100.0;

        // The counters are seeded only while zero. Math.round avoids floating truncation: "1.15"
        // gives 1.15*100 = 114.99999…, which rounds to 115 rather than 114.
        if ( mGateDelay == 0 )
        {
            mGateDelay = (int) Math.round(fGateDelay * 100.0);
            mGateDelay2nd = (int) Math.round(fGateDelay2nd * 100.0);
        }

        // Both length counters are seeded from the strings in one pass, keyed only on the first
        // length being zero.
        if ( mGateLength == 0 )
        {
            mGateLength = (int) Math.round(fGateLength * 100.0);
            mGateLength2nd = (int) Math.round(fGateLength2nd * 100.0);
        }

        // nDir 0 shortens both gates by 0.01 ms; any other value lengthens both.
        if ( nDir == 0 )
        {
            mGateLength--;
            mGateLength2nd--;
        }
        else
        {
            mGateLength++;
            mGateLength2nd++;
        }

        // Keeps the first gate's end at or under 9.99 ms. For example, delay 900 with length 100
        // sums to 1000, so length becomes 99. The first length is also floored at 0.
        if ( mGateLength + mGateDelay >= 999 )
            mGateLength = 999 - mGateDelay;
        if ( mGateLength < 0 )
            mGateLength = 0;

        // The first delay is not stepped here, but it is resent to the chart together with the new
        // lengths.
        double fNewGateDelay = mGateDelay * 0.01;
        mService.setGateDelay(fNewGateDelay, true);

        double fNewGateDelay2nd = mGateDelay2nd * 0.01;
        // The second gate starts after the first gate ends, plus the second delay. For example,
        // 1.00 + 2.50 + 0.50 gives 4.00 ms; rounding to two decimals strips floating noise.
        double fGateDelayTotal = Math.round((fNewGateDelay + mGateLength * 0.01 + fNewGateDelay2nd) * 100.0) / 100.0;
        if ( m_bDualGate )
            mService.setGateDelay2nd(fGateDelayTotal, true);

        // The chart takes absolute end positions, not lengths. With delay 100 and length 250, the
        // end is 350 (3.50 ms); adding delay2 50 and length2 100 gives 500 (5.00 ms).
        int nGateEnd = mGateDelay + mGateLength;
        int nGateEnd2nd = mGateDelay2nd + nGateEnd + mGateLength2nd;
        double fGateEnd = nGateEnd * 0.01;
        double fGateEnd2nd = nGateEnd2nd * 0.01;
        double fGateEndRounded = Math.round(fGateEnd * 100.0) / 100.0;

        mService.setGateLength(fGateEndRounded, true);
        if ( m_bDualGate )
            mService.setGateLength2nd(fGateEnd2nd, true);

        Log.d("SpectrumControl", "Gate Length value ------> " + fGateEndRounded + " / " + fGateEnd2nd);

        // The strings store lengths, not ends, cut to two decimals by calStr. Message 1 on
        // gatelengthHandler then drives the text refresh.
        mTDD_GateLength = calStr(String.valueOf(mGateLength * 0.01), 2);
        mTDD_GateLength2nd = calStr(String.valueOf(mGateLength2nd * 0.01), 2);
        gatelengthHandler.sendEmptyMessage(1);
    }

    /**
     * nType 0 sends the first delay and any other value the second, as the current string plus
     * "ms", for example "SPECtrum:GATEd:DELAy 1.25ms".
     */
    private void sendGateDelay5G(int nType)
    {
        String sGateDelay = "";

        if ( nType == 0 )
        {
            sGateDelay = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
            sendEquip5GSetupSCPI(sGateDelay, false);
        }
        else
        {
            sGateDelay = "SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms";
            sendEquip5GSetupSCPI(sGateDelay, false);
        }

    }

    private void sendGateLength5G()
    {
        // Sends the stored length string, not the computed gate end that the chart receives.
        String sGateLength = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
        sendEquip5GSetupSCPI(sGateLength, false);
    }

    private void sendDualGateOnOff( boolean bOnOff )
    {
        String sDualGate = "";

        // Dual-window mode is switched with a literal On or Off argument.
        if ( bOnOff )
            sDualGate = "SPECtrum:GATEd:DUAL:WINdow:MODE On";
        else
            sDualGate = "SPECtrum:GATEd:DUAL:WINdow:MODE Off";

        sendEquip5GSetupSCPI(sDualGate, false);
    }

    private void setGateDelayText(Message msg)
    {
        // Any change to the gate text first moves the standard-signal selection to 2 through
        // setStdSignal, unless it is already 2, and then refreshes the measure mode.
        if(mTDD_StdSignal!=2)
            setStdSignal(2);
        tv_tdd_gatedelay_value.setText(String.valueOf(mTDD_GateDelay)+" ms");
        refreshMeasureMode();
    }

    private void setGateDelay2ndText(Message msg)
    {
        if(mTDD_StdSignal!=2)
            setStdSignal(2);

        // The reverse delay view mirrors either the first or the second delay, depending on
        // m_nGateDelaySelection.
        if(m_nGateDelaySelection==0 )
            tv_tdd_gatedelay_value_rev.setText(String.valueOf(mTDD_GateDelay)+" ms");
        else
            tv_tdd_gatedelay_value_rev.setText(String.valueOf(mTDD_GateDelay2nd)+" ms");
        refreshMeasureMode();
    }

    private void setGateLengthText(Message msg) {
        if(mTDD_StdSignal!=2)
            setStdSignal(2);
        tv_tdd_gatelength_value.setText(String.valueOf(mTDD_GateLength)+" ms");
        refreshMeasureMode();
    }

    private void setGateLength2ndText(Message msg) {
        if(mTDD_StdSignal!=2)
            setStdSignal(2);
        // Shows the second length as stored, without the " ms" unit being computed from any end
        // position.
        tv_tdd_gatelength_value_rev.setText(String.valueOf(mTDD_GateLength2nd) + " ms");
        refreshMeasureMode();
    }

    private void trackingSetText(Message msg)
    {
        // mTrackingPosFreq starts as "", so this parse throws until a numeric frequency has been
        // stored.
        tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        // The clamp to 0..500 runs after the text is set and affects only the index field, not the
        // displayed frequency.
        if (mTrackingPos <= 0) mTrackingPos = 0;
        if (mTrackingPos >= 500) mTrackingPos = 500;
        refreshMeasureMode();
    }

    private void showMarkerKeypad(int markerNo)
    {
        Log.d("SpectrumControl", "~~! showMarkerKeypad");

        String startFreqStr = mStartFreq;
        String spanStr = mSpan;

        // center = start + (span / 500) * markerX, using integer division first. With the defaults
        // 9900000 and 1000000, the step is 2000, and marker x 250 gives 10400000. Any remainder of
        // span not divisible by 500 is dropped.
        long center = Long.parseLong(startFreqStr) + (Long.parseLong(spanStr) / 500) * mService.getActiveMarkerXvalue(markerNo);

        // The computed center is passed as the keypad's last string argument, in the same whole
        // units as mStartFreq.
        showKeypad(7, STR_MARKER_SET, "MHz", 18, "", String.valueOf(center));
    }

    private void request_SpectrumSetup()
    {
        Log.d("SpectrumControl", "~~! request_SpectrumSetup");

        try
        {
            // On the first call the dialog field is still null; the resulting exception is caught
            // and logged, so setup continues.
            if(DeviceConnectProgressDialog.isShowing())
                DeviceConnectProgressDialog.dismiss();
        }
        catch(Exception e)
        {
            Log.e("SpectrumControl", "request_SpectrumSetup exception = " + String.valueOf(e.toString()));
        }

        try
        {
            // A transparent, cancelable spinner using progress_layout replaces any earlier one.
            DeviceConnectProgressDialog = ProgressDialog.show(this, null, null, true, true);
            DeviceConnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            DeviceConnectProgressDialog.setContentView(R.layout.progress_layout);

            // TIME_OUT is delivered 5 s later whether or not the connection has finished.
            mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 5000);
        }
        catch(Exception e)
        {
            Log.e("SpectrumControl", e.toString());
        }

        // CA5G and ONA over USB get a second spinner marked non-cancelable and use the TMC path;
        // every other case goes to request_SpectrumData.
        if (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))
        {
            if (mConType.equals("usb"))
            {
                try
                {
                    spectrumSetupDialog = ProgressDialog.show(mContext, null, null, true, true);
                    spectrumSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    spectrumSetupDialog.setContentView(R.layout.progress_layout);
                    spectrumSetupDialog.setCancelable(false);
                }
                catch(Exception e)
                {
                    Log.d("SpectrumControl", "spectrumSetupDialog error =" + e.getMessage());
                }

                request_SpectrumData_tmc();

            }
            else
            {
                request_SpectrumData();
                // refreshMeasureMode is called here only for 5G or ONA over a non-USB link.
                refreshMeasureMode();
            }
        }
        else
        {
            request_SpectrumData();
        }
    }

    private void request_SpectrumData()
    {
        Log.d("SpectrumControl", "~~! request_SpectrumData");

        // The watchdog counter is reset before the new link starts.
        watchdog_cnt = 0;
        Log.d("SpectrumControl", "~~! ssocket is null >> Create!! new thread.");

        // Only the exact string "wifi" picks the socket path; any other mConType, including "usb",
        // opens a DeviceTask.
        if (mConType.equals("wifi"))
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(100);

                        // CA4G uses SocketClient on mPort with traceHandler. Every other target
                        // uses SocketClient5G on mPort_5G with scpiHandler.
                        if ( mTargetType.equals("CA4G") )
                        {
                            ssocket = new SocketClient(mAddr, mPort, traceHandler, (byte) -124);
                            ssocket.start();
                        }
                        else
                        {
                            Log.d("SpectrumControl","request_spectrumdata ca5g "+ssocket5G);
                            Log.d("SpectrumControl","ipaddr = "+mAddr+" / port = "+mPort_5G);
                            ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte) -124);
                            ssocket5G.start();

                            // The watchdog limit is set only on the 5G socket branch: 100 when
                            // mTAGSMode is "0", otherwise 1000. A null mTAGSMode throws here after
                            // the socket has started, and the exception is caught below.
                            if (mTAGSMode.equals("0"))
                                m_nWatchDogMaxCount = 100;
                            else
                                m_nWatchDogMaxCount = 1000;
                        }

                    }
                    catch (Exception e)
                    {
                        Log.e("SpectrumControl", e.toString());
                    }
                }

            }).start();

        }
        else
        {

            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(100);

                        Log.d("SpectrumControl", "#tmc");


                        // The handler and setTargetType value (0 for CA4G, 1 otherwise) are chosen
                        // together, so data reaches the handler for its own target.
                        if ( mTargetType.equals("CA4G") )
                        {
                            deviceTask = new DeviceTask(mContext, traceHandler);
                            deviceTask.setTargetType(0);
                        }
                        else
                        {
                            deviceTask = new DeviceTask(mContext, trace5GHandler);
                            deviceTask.setTargetType(1);
                        }

                        // A connect() result of 0 is taken as success. The lost-connection dialog
                        // is then dismissed if it is showing, and a null dialog is caught.
                        if(deviceTask.connect()==0)
                        {
                            try
                            {
                                if (USBDeviceConnectLostDialog.isShowing())
                                {
                                    USBDeviceConnectLostDialog.dismiss();
                                }
                            }
                            catch (Exception e)
                            {
                                e.getStackTrace();
                            }

                            isConnected = true;
                            Log.d("SpectrumControl", "Connected OK");

                            // CA4G starts the task's own loop, while 5G sends the setup commands
                            // through sendSpectrumSetup_TMC instead.
                            if ( mTargetType.equals("CA4G") )
                                deviceTask.start();
                            else
                            {
                                Log.d("SpectrumControl", "#tmc Connected OK - deviceTask.start()");
                                sendSpectrumSetup_TMC();
                            }


                        }
                        else
                        {
                            isConnected = false;
                            Log.d("SpectrumControl", "Connected Fail");
                            Log.d("SpectrumControl", "# Connected Fail");

                            // On failure, sound 1,5 is played and message 2 is sent to
                            // mHandler_showConlost.
                            mSound.PlaySound(1, 5);
                            mHandler_showConlost.sendEmptyMessage(2);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("USBTMC", e.toString());
                    }
                }

            }).start();


        }

    }

    private void request_SpectrumData_tmc()
    {

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(100);

                    Log.d("SpectrumControl", "#tmc deviceTask = " + String.valueOf(deviceTask));

                    // Each call builds a fresh 5G DeviceTask and overwrites any earlier one,
                    // whatever the target type.
                    deviceTask = new DeviceTask(mContext, trace5GHandler);
                    deviceTask.setTargetType(1);

                    if(deviceTask.connect()==0)
                    {
                        Log.d("SpectrumControl", "#tmc deviceTask = " + deviceTask.getConnectedStatus());

                        Thread.sleep(20);

                        try
                        {
                            if (USBDeviceConnectLostDialog.isShowing())
                            {
                                USBDeviceConnectLostDialog.dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            e.getStackTrace();
                            Log.d("SpectrumControl", "#tmc Connected exception = " + e.getMessage());
                        }

                        isConnected = true;
                        Log.d("SpectrumControl", "#tmc Connected OK");

                        try
                        {
                            // The first connect sends the full setup. Once isSetupComplete is
                            // true, a reconnect only posts updateResults to handler, and any
                            // exception is logged.
                            if ( !isSetupComplete ) {
                                sendSpectrumSetup_TMC();
                            }
                            else {
                                handler.post(updateResults);
                            }
                        } catch (Exception e) {
                            Log.d("SpectrumControl", "#tmc send = " + e.getMessage());
                        }

                    }
                    else
                    {
                        // The failure path matches request_SpectrumData: isConnected is cleared,
                        // the sound plays and message 2 is sent.
                        isConnected = false;
                        Log.d("SpectrumControl", "#tmc Connected Fail");

                        mSound.PlaySound(1, 5);
                        mHandler_showConlost.sendEmptyMessage(2);

                    }
                }
                catch (Exception e)
                {
                    Log.e("USBTMC", "#tmc = " + e.toString());
                }
            }

        }).start();
    }

    private void request_connection_tmc()
    {

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(100);

                    Log.d("SpectrumControl", "#tmc connection = "+String.valueOf(deviceTask));

                    // Like request_SpectrumData_tmc, this replaces deviceTask with a fresh 5G
                    // task, but it also sets isUSBTMCConnected.
                    deviceTask = new DeviceTask(mContext, trace5GHandler);
                    deviceTask.setTargetType(1);

                    Log.d("SpectrumControl", "#tmc connection = "+String.valueOf(deviceTask));

                    if(deviceTask.connect()==0)
                    {
                        Thread.sleep(20);

                        try
                        {
                            if (USBDeviceConnectLostDialog.isShowing())
                            {
                                USBDeviceConnectLostDialog.dismiss();
                            }
                        }
                        catch (Exception e)
                        {
                            e.getStackTrace();
                            Log.d("SpectrumControl", "#tmc Connected exception = " + e.getMessage());
                        }

                        isConnected = true;
                        isUSBTMCConnected = true;
                        Log.d("SpectrumControl", "#tmc Connected OK");

                        // Server socket details are sent 300 ms after connecting, and the task
                        // starts only 300 ms after that, so the details go out before the task
                        // starts.
                        Thread.sleep(300);
                        sendServerSocketInformation();

                        Thread.sleep(300);
                        deviceTask.start();
                    }
                    else
                    {
                        isConnected = false;
                        Log.d("SpectrumControl", "#tmc Connected Fail");

                        mSound.PlaySound(1, 5);
                        mHandler_showConlost.sendEmptyMessage(2);

                    }
                }
                catch (Exception e)
                {
                    // Exceptions on this thread, including interrupted sleeps and failures in
                    // sendServerSocketInformation, are only logged under the USBTMC tag.
                    Log.e("USBTMC", e.toString());
                }
            }

        }).start();
    }

}
