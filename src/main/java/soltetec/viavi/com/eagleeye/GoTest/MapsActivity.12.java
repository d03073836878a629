package soltetec.viavi.com.eagleeye.GoTest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;
import org.apache.commons.lang3.StringUtils;

public class MapsActivity extends FragmentActivity
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    final Context mContext = this;
    private ChartService_spectrum mService;
    private ChartService_rssi mService_rssi;
    SpectrumSetupData m_specData;
    ArrayBlockingQueue<Trace> q_TraceDataQ;
    private int retryCnt;
    boolean isConnected;
    private int mPowerLimit_current;
    SoundEffect mSound;
    private ArrayList<ArrayList<String>> mTraceSpectroArray;
    private ArrayList<ArrayList<String>> mTmpArray;
    private int mSpectroCnt;
    private RelativeLayout rl_chp_bar;
    private SocketClient ssocket;
    private SocketClient5G ssocket5G;
    private DeviceTask deviceTask;

    SpectroSurfaceMini SpectroMiniSurfaceView;
    private int[] mColorTable;
    private String mAddr;
    private int mPort;
    private int mPort_5G;
    private boolean isPowerLimit_line_current;
    private int mMeasureMode;
    private String mScale, mRefLevel, mGatedSweepMode;
    private float mMaxTData;
    private String mConType;
    private TextView tv_maxdata;
    private ArrayList<Integer> spectroDataList;
    private final TraceHandler traceHandler = new TraceHandler(this);
    private final SpectrogramHandler spectroHandler = new SpectrogramHandler(this);
    private final Trace5GHandler trace5GHandler = new Trace5GHandler(this);
    private boolean isRunning = false;
    private int watchdog_cnt = 0;
    private int mMovingwathchdog = 0;
    private boolean isRewindMode = false;
    private AlertDialog USBDeviceConnectLostDialog;
    private boolean isHold = false;
    private String mTargetType;
    private boolean isSetupComplete = false;
    private int m_nUpdateCnt = 0;
    private boolean m_bTAGSMode = false;
    private String mTAGS_Technology, mTAGS_GSCN;
    private String mRANTAGSMode;
    private boolean m_bSpectroFull = false;
    Handler mHandler_showConlost;
    Handler scpiHandler;

    // request spectrum data (socket over wifi, or USB device)
    private void request_SpectrumData() {


        // Connects on a new thread. Over Wi-Fi, CA4G opens a new SocketClient on every call,
        // reporting to traceHandler; CA5G and all other types create ssocket5G once, reporting to
        // scpiHandler, and reuse it afterwards. Over USB, a CA4G DeviceTask is started here, while
        // other types are only connected. mConType and mTargetType must be non-null, since equals
        // is called on both.
        Log.d("MapsActivity", "#~~! request_SpectrumData");

        // Resets the watchdog count so the new connect attempt starts from zero.
        watchdog_cnt = 0;
        Log.d("MapsActivity", "#~~! ssocket is null >> Create!! new thread.");

        if (mConType.equals("wifi")) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(100);
                        if (mTargetType.equals("CA4G")) {
                            Log.d("MapsActivity", "#~~! ssocket is null >> Create!! new thread. ->" + mAddr);

                            ssocket = new SocketClient(mAddr, mPort, traceHandler, (byte) 0x84);
                            ssocket.start();
                        } else if (mTargetType.equals("CA5G")) {

                            Thread.sleep(100);
                            if (ssocket5G == null) {
                                Log.d("MapsActivity", "#~~! ssocket5G is null >> Create!! new thread. ->" + mAddr);
                                ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte) 0x84);
                                ssocket5G.start();
                            } else {
                                Log.d("MapsActivity", "ssocket5G is not null");
                            }

                        } else {
                            // Types other than CA4G and CA5G wait 400 ms in total before opening
                            // the socket.
                            Thread.sleep(300);
                            if (ssocket5G == null) {
                                Log.d("MapsActivity", "#~~! ssocket5G is null (ona) >> Create!! new thread.");
                                ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte) 0x84);
                                ssocket5G.start();
                                Log.d("MapsActivity", "#~~! ssocket5G is null >> socket start");
                            } else {
                                Log.d("MapsActivity", "ssocket5G is not null");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("MapsActivity", "request_SpectrumData Exception");
                        Log.e("MapsActivity", e.toString());
                    }

                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        Log.d("MapsActivity", "# ConnectDevice");

                        if (mTargetType.equals("CA4G")) {
                            deviceTask = new DeviceTask(mContext, traceHandler);
                            // Target type 0 pairs with traceHandler for CA4G; type 1 pairs with
                            // trace5GHandler for every other type.
                            deviceTask.setTargetType(0);
                        } else {
                            deviceTask = new DeviceTask(mContext, trace5GHandler);
                            deviceTask.setTargetType(1);
                        }


                        if (deviceTask.connect() == 0) {
                            // The dismiss has its own try, so a dialog that was never created does
                            // not keep the connection from being marked as established.
                            try {
                                if (USBDeviceConnectLostDialog.isShowing()) {
                                    USBDeviceConnectLostDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            isConnected = true;
                            Log.d("MapsActivity", "# Connected OK");

                            if (mTargetType.equals("CA4G")) {
                                deviceTask.start();
                            } else {
                                Log.d("MapsActivity", "# Connected OK - deviceTask.start()");
                            }


                        } else {
                            // A failed connect plays the alert sound and posts message 2 to
                            // mHandler_showConlost.
                            isConnected = false;
                            Log.d("MapsActivity", "# Connected Fail");
                            mSound.PlaySound(1, 5);
                            Log.d("MapsActivity", "connection lost #2>>> " + retryCnt);
                            mHandler_showConlost.sendEmptyMessage(2);
                        }

                    } catch (Exception e) {
                        Log.e("USBTMC", e.toString());
                    }
                }
            }).start();

        }
    }

    // request spectrum data - USB TMC
    private void request_SpectrumData_tmc() {

        Log.d("MapsActivity", "#~~! request_SpectrumData");

        watchdog_cnt = 0;

        // Unlike request_SpectrumData, this runs on the calling thread, including the 100 ms sleep
        // and the connect.
        deviceTask = new DeviceTask(mContext, trace5GHandler);
        deviceTask.setTargetType(1);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        if (deviceTask.connect() == 0) {
            try {
                if (USBDeviceConnectLostDialog.isShowing()) {
                    USBDeviceConnectLostDialog.dismiss();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            isConnected = true;
            isSetupComplete = true;
            deviceTask.start();

            Log.d("MapsActivity", "tags status = " + m_bTAGSMode + " / " + mRANTAGSMode);
            // The TAGS type is set after start: 2 when mRANTAGSMode is "true", 1 in other TAGS
            // cases, 0 when TAGS mode is off. mRANTAGSMode must be non-null whenever m_bTAGSMode
            // is set.
            if (m_bTAGSMode) {
                if (mRANTAGSMode.equals("true")) {
                    deviceTask.setTAGSType(2);
                } else {
                    deviceTask.setTAGSType(1);
                }
            } else {
                deviceTask.setTAGSType(0);
            }

        } else {
            isConnected = false;
            Log.d("MapsActivity", "# Connected Fail");
            mSound.PlaySound(1, 5);

            Log.d("MapsActivity", "connection lost #3>>> " + retryCnt);
            mHandler_showConlost.sendEmptyMessage(2);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("MapsActivity", "onConnectionFailed!!!");
    }


    private void chart_handleMessage() {

        NumberFormat f = NumberFormat.getInstance();
        // Grouping is off so Hz values are formatted as plain digits, e.g. 1850500000 rather than
        // 1,850,500,000.
        f.setGroupingUsed(false);

        // In rewind mode nothing is drawn and queued traces are left in place.
        if (isRewindMode) {
            return;
        }
        // On hold only the limit line is redrawn with the current settings; no trace is taken from
        // the queue.
        if (isHold) {


            if (isPowerLimit_line_current) { // On
                Log.d("MapsActivity", "chart handler - limit on : " + isPowerLimit_line_current);
                mService.setLimitline(mPowerLimit_current);
                mService.setIsLimitLine(isPowerLimit_line_current);
                mService.refreshChart(true);
                mService_rssi.setIsLimitLine(isPowerLimit_line_current);
            } else { // Off
                Log.d("MapsActivity", "chart handler - limit off : " + isPowerLimit_line_current);
                mService.setIsLimitLine(isPowerLimit_line_current);
                mService.refreshChart(false);
                mService_rssi.setIsLimitLine(isPowerLimit_line_current);
            }
            return;
        }

        if (q_TraceDataQ.size() != 0) {

            // Rounds to two decimals for display, e.g. -45.678 becomes -45.68.
            tv_maxdata.setText(String.valueOf(Math.round(mMaxTData * 100d) / 100d));

            Trace tta = q_TraceDataQ.poll();

            mService.updateChart(tta); /** update Chart */
            try{
                if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {

                    // refresh the setup info only every 4th trace
                    if (m_nUpdateCnt == 3) {
                        // m_nUpdateCnt cycles 0 to 3, so the setup fields are read from every 4th
                        // trace. An exception in this block, such as a non-numeric frequency,
                        // skips the reset, so the next trace retries the read.
                        int nAtten = tta.getAttenuation();
                        String strPreamp = tta.getPreamp();
                        String strRBW = tta.getRBW();
                        String strVBW = tta.getVBW();
                        String strCenterFreq = tta.getCenterFreqStr();
                        String strStartFreq = tta.getStartFreqStr();
                        String strStopFreq = tta.getStopFreqStr();
                        String strSpan = tta.getSpanStr();
                        String strSpanGate = tta.getSpanGate();
                        String strRefLevel = tta.getReferenceLevel();
                        String strScale = tta.getScale();
                        tta.getAutoPreamp();
                        String strPreampSecond = tta.getPreampSecond();
                        String strSSBFrequency = tta.getSSBFrequency();
                        String strSyncGSCN = tta.getSyncGSCN();
                        String strTAGSTech = tta.getTechMode();
                        String strTAGSSync = tta.getSyncStatus();
                        String strTmp;


                        // The span gate is taken over only when gated sweep mode is "0".
                        if (mGatedSweepMode.equals("0")) {
                            if (strSpanGate != null) {
                                // Trace values are in MHz and are stored in Hz: "1850.5" becomes
                                // 1850500000.
                                double fTmpVal = (double)Double.parseDouble(strSpanGate);
                                fTmpVal *= 1000000;

                                strTmp = f.format(fTmpVal);

                                m_specData.setLiSpanGate(strTmp);
                            }
                        }

                        if (strCenterFreq != null) {
                            double fTmpVal = (double) Double.parseDouble(strCenterFreq);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiCenterFreq(strTmp);
                        }
                        if (strStartFreq != null) {
                            double fTmpVal = (double) Double.parseDouble(strStartFreq);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiStartFreq(strTmp);
                        }
                        if (strStopFreq != null) {
                            double fTmpVal = (double) Double.parseDouble(strStopFreq);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiStopFreq(strTmp);
                        }
                        if (strSpan != null) {
                            double fTmpVal = (double) Double.parseDouble(strSpan);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setLiSpan(strTmp);
                        }
                        // A negative attenuation is stored as "0".
                        if (nAtten >= 0) {
                            m_specData.setnAttenuation(String.valueOf(tta.getAttenuation()));
                        } else {
                            m_specData.setnAttenuation("0");
                        }
                        if (strPreamp != null) {
                            m_specData.setnPreampMode(strPreamp);
                        }
                        if (strPreampSecond != null) {
                            m_specData.setnPreamp2Mode(strPreampSecond);
                        }
                        if (strRBW != null) {
                            double fVal = (double) Double.parseDouble(strRBW);
                            fVal *= 1000000;
                            m_specData.setnRBW(f.format(fVal));
                        }
                        if (strVBW != null) {
                            double fVal = (double) Double.parseDouble(strVBW);
                            fVal *= 1000000;
                            m_specData.setnVBW(f.format(fVal));
                        }
                        if (strRefLevel != null) {
                            mRefLevel = strRefLevel;
                            m_specData.setfRefLevel(strRefLevel);
                        }
                        if (strScale != null) {
                            mScale = strScale;
                            m_specData.setnScaleDiv(strScale);
                        }
                        if (strTAGSTech != null) {
                            mTAGS_Technology = strTAGSTech;
                            m_specData.setTechMode(strTAGSTech);
                        }
                        if(strSSBFrequency != null){
                            double fTmpVal = (double)Double.parseDouble(strSSBFrequency);
                            fTmpVal *= 1000000;

                            strTmp = f.format(fTmpVal);
                            m_specData.setSSBFrequency(strTmp);
                        }
                        if (strSyncGSCN != null) {
                            mTAGS_GSCN = strSyncGSCN;
                            m_specData.setGSCN(strSyncGSCN);
                        }
                        if (strTAGSSync != null) {
                            m_specData.setTAGSSyncStatus(strTAGSSync);
                        }

                        // The bottom info and channel bar are refreshed only when both preamp and
                        // RBW came with the trace.
                        if (strPreamp != null && strRBW != null) {
                            refreshBottomInfo(m_specData);
                            setChpBarWidth();
                        }

                        m_nUpdateCnt = 0;
                    } else {
                        m_nUpdateCnt++;
                    }
                }
            } catch (Exception e) {
                Log.d("MapsActivity", "chart handler update spec exception");
            }

            // Measure mode 2 shows the trace's peak frequency and level; other modes use the
            // regular marker text.
            if (mMeasureMode == 2) {
                updateMarkerInfoTxtPeak(tta.getFrequency(), tta.getmMaxTraceData());
            } else {
                updateMarkerInfoTxt();
            }

            // The spectrogram is updated after the chart, from the same trace.
            spectroHandler.sendMessage(tta);
        } else {
            Log.d("MapsActivity", "charthandler not updated");
        }
    }


    private void chpband_handleMessage(Message msg) {

        // msg.obj must be a Boolean; any other type throws ClassCastException.
        boolean limit = (boolean) msg.obj;

        // Both colors have alpha 0x40, so the bar keeps a translucent red tint while the limit is
        // crossed and a green one otherwise.
        if (limit) {      // limit line occurs
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        } else {
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        }
    }

    private void checkJsonValue(String strValue) {
        StringUtils.countMatches(strValue, "-");
    }

    /**
     * Scrolls the mini spectrogram by one row. The first 501 colors are removed and one color per
     * trace point is appended, so the list stays a 501 x 100 grid (50100 entries) only when every
     * trace brings exactly 501 points that parse. The removal loop runs before any try block, so
     * the list must already hold at least 501 entries.
     */
    private void Spectrogram_handleMessage(Trace tta) {

        if (tta == null) {
            return;
        }

        // drop the oldest line of the spectrogram
        for (int i = 0; i < 501; i++) {
            spectroDataList.remove(0);
        }

        ArrayList<String> tracelistarray = new ArrayList<>(tta.getTdata().size());
        tracelistarray.addAll(tta.getTdata());

        for (int j = 0; j < tracelistarray.size(); j++) {
            try{

                int index;
                if(mTargetType.equals("CA4G")){
                    // Maps a level to a color slot by adding 200 and truncating toward zero, e.g.
                    // -85.7 gives 114.3, which becomes 114. Results below 0 or above 299 are
                    // clamped, so mColorTable needs at least 300 entries.
                    index = (int) Float.parseFloat(tracelistarray.get(j).toString()) + 200;
                }else{
                    if(mConType.equals("usb")) {
                        // USB values for non-CA4G targets are passed through EagleeyeUtils before
                        // parsing. The '-' count is checked before the '.' count, so a string with
                        // two or more of each goes through the '-' replacement.
                        String strOrg = tracelistarray.get(j).toString();
                        String strNew = "";
                        if(EagleeyeUtils.checkJsonValue(strOrg, '-') >= 2){
                            strNew = EagleeyeUtils.replaceJsonValue(strOrg, '-');
                        }else if(EagleeyeUtils.checkJsonValue(strOrg, '.') >= 2){
                            strNew = EagleeyeUtils.replaceJsonValue(strOrg, '.');
                        }else{
                            strNew = EagleeyeUtils.replaceJsonValue2(strOrg);
                        }
                        index = (int) Float.parseFloat(strNew) + 200;
                    }else {
                        index = (int) Float.parseFloat(tracelistarray.get(j).toString()) + 200;
                    }
                }

                if (index < 0) {
                    index = 0;
                }
                if (index > 299) {
                    index = 299;
                }
                spectroDataList.add(mColorTable[index]);

            }catch(Exception e){
                // A point that fails to parse is skipped without a color, so that row ends up
                // shorter than the trace.
                Log.e("MapsActivity", e.toString());
            }
        }

        Log.d("MapsActivity", "SpectroLogging > #2[spectroDataList] = " + spectroDataList.size());

        int[] data;
        try {

            data = new int[spectroDataList.size()];
            int i = 0;
            for (double f : spectroDataList) data[i++] = (int) f;

            Log.d("MapsActivity", "SpectroLogging > #3[data] = " + data.length + " / 501 / 100");
            Bitmap bm = null;
            if(!m_bSpectroFull) {
                try {
                    // createBitmap needs at least 501 * 100 colors in data; when it throws, bm
                    // stays null and the exceptions from the calls below end in the catch blocks.
                    bm = Bitmap.createBitmap(data, 501, 100, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    Log.d("MapsActivity", e.getMessage());
                    EagleeyeUtils.writeTmpCache("SpectroLogging > createBitmap exception "+e.getMessage()+" / "+e.getCause());
                }
            }else{
                try {
                    bm = Bitmap.createBitmap(data, 501, 100, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    Log.d("MapsActivity", e.getMessage());
                    EagleeyeUtils.writeTmpCache("SpectroLogging > createBitmap exception "+e.getMessage()+" / "+e.getCause());
                }
            }
            try {
                SpectroMiniSurfaceView.drawSpectro(bm);
                SpectroMiniSurfaceView.invalidate();
            }catch (Exception e){
                Log.d("MapsActivity", "SpectroLogging > exception1: "+e.getMessage());
            }
            Log.d("MapsActivity", "SpectroLogging > " + isRunning);
            // Rows are buffered for the log file only while running and while mMovingwathchdog is
            // below 25.
            if (isRunning && mMovingwathchdog < 25) {
                mTraceSpectroArray.add(tracelistarray);

                /** file write mode */
                if(mSpectroCnt % 100 == 0){
                    mTmpArray.clone();
                    // Every 100th row, counting from 0, a shallow copy of the buffer is handed to
                    // SpectoLoggingToFile before the buffer is cleared. Clearing the original list
                    // does not empty the copy, and each row list is built fresh per call. The
                    // first write carries one row, later writes 100.
                    mTmpArray = (ArrayList<ArrayList<String>>) mTraceSpectroArray.clone();
                    SpectoLoggingToFile loggingtofile = new SpectoLoggingToFile();
                    loggingtofile.execute();

                    mTraceSpectroArray.clear();
                }
                mSpectroCnt++;
            }
            bm.recycle();
        } catch (Exception e) {
            Log.d("MapsActivity", "SpectroLogging > exception2: "+e.getMessage());
        }
    }

}
