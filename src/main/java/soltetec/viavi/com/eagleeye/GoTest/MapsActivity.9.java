package soltetec.viavi.com.eagleeye.GoTest;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.IOException;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Map screen that draws a coloured marker per location fix and sets up the instrument's spectrum
 * and live feed, over a wifi socket or over USBTMC.
 */
public class MapsActivity extends FragmentActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    final Context mContext = this;
    private LinearLayout ll_map_spectro_divider;
    private LinearLayout ll_map_rssi_divider;
    private TextView tv_chartFrequency;
    private ImageView iv_control_start;
    private ImageView iv_control_rewind;

    private ChartService_rssi mService_rssi;
    private ChartService_spectrum mService;
    private ProgressDialog spectrumSetupDialog;
    private Thread specThread;

    private IMap mMap;
    private int mZoomlevel;

    private String mCenterFreq;
    private String mScale;
    private String mRefLevel;
    private String mTargetType;
    private String mCA5GVer;
    private String mGatedSweepMode;
    private boolean m_bRANTAGSEnable;
    private String mTAGSMode;

    private String[] scpicmdONA;
    private String[] scpicmd5G;
    // TCP
    private SocketServerService m_sockserver5g;
    private SocketClient5G ssocket5G;
    private final Trace5GHandler trace5GHandler;
    private DeviceTask deviceTask;
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    private MarkerOptions mMarker;
    private ColorBar cb;
    private int moveToCurrentLocationCnt;
    public String m_sTrackingFreq;
    private ArrayList<MarkerOptions> mMarkerArray;
    private ArrayList<Double> mMaxTraceData;
    private int zoomCnt;
    private ArrayList<ArrayList<String>> mTraceSpectroArray;
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode;
    private boolean isRunning;
    private boolean isRewindMode;
    private int m_nTotalCnt;
    private int m_nSendCnt;
    private String[] receivedCmd;
    private ArrayList<String> mSpectrumSpec;
    private int m_nPort;
    private int m_nMessageType;
    private int mMovingwathchdog;
    private boolean isUSBTMCConnected;
    public int mGPSLocationSource;
    private String mConType;
    private Handler handler;
    Handler mHandler_tmcTask;
    private Runnable updateResults;

    Location loc_p1;
    Location loc_p2;
    private Location mPreLocation;

    /**
     * The marker colour and title come from a fixed level of -90, not from measured data; the
     * title rounds to two decimals, giving "-90.0".
     */
    private void handleNewLocation_fordemo(Location location) {
        int mDistance_fordemo = 0;
        float mmMaxTData = -90.0f;
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        try {
            // The threshold is 0 and a distance is never negative, so every fix that gets through
            // this check takes the else branch. That branch moves the camera and resets the
            // watchdog.
            if (location.distanceTo(mPreLocation) < mDistance_fordemo) {
                if (zoomCnt != 0) {
                    Log.d("MapsActivity", "Return handleNewLocation // Distance = " + location.distanceTo(mPreLocation) + "  / mMovingwathchdog =" + mMovingwathchdog);
                    mMovingwathchdog++;
                    return;
                }
            } else {
                Log.d("MapsActivity", "handleNewLocation_fordemo not mocklocation = " + location.getLatitude() + " / " + location.getLongitude());
                mMap.animateCamera(latLng);
                mMovingwathchdog = 0;
            }
        } catch (Exception e) {
            // An exception from the distance check only records this fix as the previous one; no
            // marker is drawn for it.
            mPreLocation = location;
            e.printStackTrace();
            return;
        }
        // mRefLevel and mScale must parse as floats. A parse failure here is outside the try, so
        // it propagates to the caller.
        int color = cb.getColorCode(mmMaxTData, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        String strColor = Integer.toHexString(color).toUpperCase();
        // replace the alpha channel with F0
        String alphaColor = "#F0" + strColor.substring(2, 8);
        // This is the index the new marker will get, so the first marker is 0; it starts the
        // snippet.
        int pointIndex = mMarkerArray.size();
        mTraceSpectroArray.size();
        Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(String.valueOf(Math.round(mmMaxTData * 100.0) / 100.0));
        markerOptions.flat(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.snippet(pointIndex + ",0,2,020,000,000,0, , ");
        markerOptions.zIndex(0.0f);
        // The icon is set only for the Google API source, but addMarker still receives the bitmap
        // either way.
        if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
        }
        mMarker = mMap.addMarker(markerOptions, mBreadCromCircle);
        mMarkerArray.add(mMarker);
        mMaxTraceData.add(Double.valueOf(mmMaxTData));
        mPreLocation = location;
        // The first three drawn markers zoom to mZoomlevel. After that the camera follows only
        // when moveToCurrentLocationCnt is a multiple of 10, for example at 10, 20 and 30, since
        // the count has already reached 3 during zooming.
        if (zoomCnt < 3) {
            mMap.animateCameraWithZoom(latLng, mZoomlevel);
            zoomCnt++;
            if (zoomCnt > 100000) {
                zoomCnt -= 1000;
            }
        } else if (moveToCurrentLocationCnt % 10 == 0) {
            mMap.animateCamera(latLng);
        }
        moveToCurrentLocationCnt++;
    }

    private void setRewindMode(boolean isOn) {

        Log.d("MapsActivity", "setRewindMode isOn = "+isOn+ " / mTraceSpectroArray.size() = "+mTraceSpectroArray.size()+" / markerArray "+mMarkerArray.size());
        if(isOn==true) {

                // Rewind needs at least one stored trace and one marker. Without them only a toast
                // is shown and no mode state changes.
                if(mTraceSpectroArray.size()<1 || mMarkerArray.size() <1){
                    Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT).show();
                    return;
                }

                isRewindMode = true;
                iv_control_rewind.setImageResource(R.drawable.map_main_control_rewind_active);
                tv_chartFrequency.setText("");
                // if rewindmode activated, stop live feed !!!
                if(isRunning){
                    iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                    Toast.makeText(mContext, R.string.specCtl_enter_title, Toast.LENGTH_SHORT).show();

                    // Only the running flag and the start icon change here; this method sends no
                    // stop command.
                    isRunning = false;
                }
                loadSpectrodata();
                ll_map_rssi_divider.setVisibility(View.VISIBLE );
                ll_map_spectro_divider.setVisibility(View.VISIBLE );
                mService_rssi.setXAxisToLast();
                mMap.removePolylineAlg();


        }else
        {
            isRewindMode = false;
            iv_control_rewind.setImageResource(R.drawable.map_main_control_rewind_up);

            ll_map_rssi_divider.setVisibility(View.GONE );
            ll_map_spectro_divider.setVisibility(View.GONE );
            // Leaving rewind drops the copies loaded for rewind and restores the live frequency
            // label. The label says centre when the tracking frequency equals the centre
            // frequency.
            mTraceSpectroArray_forRewindmode.clear();
            mService_rssi.setXAxisToInit();

            String tvname;
            if (mCenterFreq.equals(m_sTrackingFreq)) {
                tvname = getString(R.string.mapsactivity_minispec_freq_center);
            } else {
                tvname = getString(R.string.mapsactivity_minispec_freq);
            }
            tv_chartFrequency.setText(tvname + " " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
        }
        mService.setRewindMode(isRewindMode);
        mMap.setRewindmode(isRewindMode);

    }

    /**
     * Reuses the shared loc_p1 and loc_p2 objects, so both must already exist and calls must not
     * overlap.
     */
    private float distanceTo(LatLng LocA, LatLng LocB){

        loc_p1.setLatitude(LocA.latitude);
        loc_p1.setLongitude(LocA.longitude);
        loc_p2.setLatitude(LocB.latitude);
        loc_p2.setLongitude(LocB.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    private void sendSpectrumSetup() {

            m_nMessageType = -108;
            if (mConType.equals("wifi")) {
                // The instrument is switched to interference analyzer and then to spectrum only in
                // gated sweep mode with TAGS mode off. CA5G gets an extra 100 ms pause after each
                // command.
                if (mGatedSweepMode.equals("1")) {
                    if (ssocket5G.isConnected()) {
                        if (mTAGSMode.equals("1")) {
                            Log.d("MapsActivity", "don't send mode change scpi");
                        } else {
                            ssocket5G.sendString5G((byte) 97, "MODE interferenceAnalyzer");
                            Log.d("MapsActivity", "sendSpectrumSetup mode ia sent");
                            if(mTargetType.equals("CA5G")) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }
                                Log.d("MapsActivity", "sendSpectrumSetup mode ia sent");
                            }try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            ssocket5G.sendString5G((byte) 97, "INTERference:MODE spectrum");
                            if(mTargetType.equals("CA5G")) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }
                                Log.d("MapsActivity", "sendSpectrumSetup mode ia spectrum sent");
                            }
                        }
                    } else {
                        Log.d("MapsActivity", "sendSpectrumSetup - socket ssocket5g disconnected!");
                    }
                }
                // CA5G gets 20 queries with either firmware, ONA gets 19, and any other target
                // keeps the previous count. With a 200 ms pause before each query, 20 queries
                // block this thread for at least 4 s.
                if (mTargetType.equals("CA5G")) {
                    if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                        m_nTotalCnt = 20;
                    } else {
                        m_nTotalCnt = 20;
                    }
                } else if (mTargetType.equals("ONA")) {
                    m_nTotalCnt = 19;
                }
                Log.d("MapsActivity", "sendSpectrumSetup - socket ssocket5g send! = " + mTargetType);
                for (int i = 0; i < m_nTotalCnt; i++) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    // Set again before each query, because other senders in this class, such as
                    // sendEquipSyncStatusCmd, overwrite m_nMessageType.
                    m_nMessageType = -108;

                    if (ssocket5G.isConnected()) {
                        // The firmware check, not the target type, picks the command table. The
                        // chosen table needs at least m_nTotalCnt entries.
                        if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
                            ssocket5G.sendString5G((byte) -108, scpicmd5G[i] + "?");
                        } else {
                            ssocket5G.sendString5G((byte) -108, scpicmdONA[i] + "?");
                        }
                    } else {
                        Log.d("MapsActivity", "sendSpectrumSetup - socket ssocket5g disconnected! #2");
                    }
                }
            }
    }

    private void sendSpectrumSetup_TMC() {
        deviceTask.clearbuffer();
        // m_nTotalCnt is set here only for CA5G. Any other target keeps the count left by the last
        // setup, and scpicmd5G must hold at least that many entries.
        if(mTargetType.equals("CA5G")){
            if(EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)){
                m_nTotalCnt = 20;
            }else{
                m_nTotalCnt = 20;
            }
        }
        if(mGatedSweepMode.equals("1")){
            if(mTAGSMode.equals("1")){
                // no spectrum setup
            }else{
                sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
        if(specThread!=null){
            Log.d("MapsActivity", "deviceTask specThread = "+specThread);
        }
        specThread = new Thread (new Runnable() {
            boolean isRun = false;
            @Override
            public void run() {

                isRun = true;
                String scpimsg;
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
                try {
                    for(int i =0;i<m_nTotalCnt;i++){

                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        m_nMessageType = -108;
                        // Each command is queried twice and the first reply is discarded; only the
                        // second reply is stored.
                        sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true);
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                        m_nMessageType = -108;
                        scpimsg = sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true);
                        if(scpimsg.length()>0){
                            // receivedCmd is indexed by m_nSendCnt, so it needs at least
                            // m_nTotalCnt slots.
                            receivedCmd[m_nSendCnt] = scpimsg;
                            scpimsg = scpimsg.replace("\r\n", "");
                            mSpectrumSpec.add(scpimsg);
                            // m_nSendCnt counts stored answers across the loop. Only the answer
                            // that brings it to m_nTotalCnt - 1 notifies mHandler_tmcTask and
                            // resets it to 0. The default-value path below advances the count
                            // without this check, so a run whose last command falls back to a
                            // default sends no message.
                            if(m_nSendCnt == m_nTotalCnt-1) {
                                Log.d("MapsActivity", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                mHandler_tmcTask.sendEmptyMessage(0);
                                m_nSendCnt = 0;
                            }else{
                                m_nSendCnt++;
                            }
                        }else{
                            // An empty reply gets one more query. If that is also empty,
                            // getInstrumentDefaultValue supplies the value.
                            scpimsg = sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true); // retry
                            if(scpimsg.length()>0){
                                receivedCmd[m_nSendCnt] = scpimsg;
                                scpimsg = scpimsg.replace("\r\n", "");
                                mSpectrumSpec.add(scpimsg);
                                if(m_nSendCnt == m_nTotalCnt-1) {
                                    Log.d("MapsActivity", "sendSpectrumSetup(usbtmc) spectrum data setup!");
                                    mHandler_tmcTask.sendEmptyMessage(0);
                                    m_nSendCnt = 0;
                                }else{
                                    m_nSendCnt++;
                                }
                            }else{
                                scpimsg = getInstrumentDefaultValue(scpicmd5G[i]);
                                mSpectrumSpec.add(scpimsg);
                                m_nSendCnt++;
                            }

                        }
                        Log.d("MapsActivity", "specThread send = "+i);
                    }
                }catch(Exception e){
                    Log.d("MapsActivity", "TmcTask specThread = "+e.getMessage());
                }
                isRun = false;
                handler.post(updateResults);
            }
        });
        specThread.start();
        // The dialog is shown after the worker starts, and the user cannot cancel it.
        spectrumSetupDialog = ProgressDialog.show(mContext, null, null, true, true);
        spectrumSetupDialog.setContentView(R.layout.progress_layout);
        spectrumSetupDialog.setCancelable(false);
        Log.d("MapsActivity", "sendSpectrumSetup_TMC mode is done!");
        Log.d("MapsActivity", "sendSpectrumSetup_TMC mGatedSweepMode = "+mGatedSweepMode);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
    }

    /**
     * Only the integrated channel power bandwidth has a fallback, "1.23"; every other command
     * falls back to an empty string.
     */
    private String getInstrumentDefaultValue(String scpi){
        String strDefaultValue ="";
        // Spectrum Setup
        if(scpi.equals( "SPECtrum:CHPower:INTergrated:BANDwidth")){
            strDefaultValue ="1.23";
        }
        return strDefaultValue;
    }

    private void sendServerSocketInformation(){
        Log.d("MapsActivity", ">>>>>> Mapsactivity server socket start >>>>");
        if(mConType.equals("wifi")) {
            // use socket server
            if(ssocket5G.isConnected()){
                // The feed server is created once and then reused. If creation fails it stays
                // null, and the port and start commands are still sent.
                if(m_sockserver5g==null){
                    try {
                        m_sockserver5g = new SocketServerService(m_nPort, trace5GHandler, (byte) -63);
                        m_sockserver5g.start_sync();
                        Log.d("MapsActivity", "scpiHandler socket Server created!");
                    } catch (IOException e) {
                        Log.e("MapsActivity", "socket server create error = "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                // These pauses block the calling thread for about 3.3 s in total before the feed
                // starts.
                try {
                    Thread.sleep(1200);
                } catch (Exception e) {
                }
                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:PORT "+m_nPort);
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }

                ssocket5G.sendString5G((byte) 97, "SYSTem:FEED:STARt");
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }else{
                Log.d("MapsActivity", "scpiHandler socketserver isconnected");
            }
        }else{
            // use usbtmc
            if(isUSBTMCConnected){
                // Over USBTMC the feed port is fixed at 9999 instead of m_nPort.
                String strCmd = "SYSTem:FEED:PORT 9999";
                sendEquip5GSetupSCPI(strCmd, false);

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
                strCmd = "SYSTem:FEED:STARt";
                sendEquip5GSetupSCPI(strCmd, false);
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        }
    }

    private void sendLiveFeedStopCmd(){
        if(mConType.equals("wifi")) {
            // Stop is sent only while the socket is alive, which is checked with isAlive rather
            // than isConnected.
            if(ssocket5G.isAlive()) {
                ssocket5G.sendString5G((byte) -109, "SYSTem:FEED:STOP");
            }
        }else{
            deviceTask.sendLiveFeedStop();
        }
    }

    private void sendEquip5GSetupSCPI(String scpicommand, boolean isRecivedata) {
        Log.d("MapsActivity", "send 5G SCPI " + scpicommand + " / isRefreshSpec = " + isRecivedata);
        try {
            if (mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte) 97, scpicommand);
            } else {
                // The buffer is cleared first so a stale reply is not read as the answer to this
                // command.
                deviceTask.clearbuffer();
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
                deviceTask.sendCmd5G(scpicommand, false, 0);

            }
            // Over wifi, the request for data is a separate -126 message with no payload, sent 100
            // ms after the command.
            if (isRecivedata) {
                Thread.sleep(100);
                if (mConType.equals("wifi")) {
                    ssocket5G.sendString5G((byte) -126, null);
                }
            }
            Thread.sleep(100);
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
    }

    private String sendEquip5GQuerySCPI(String cmd, boolean isrecive) {
        Log.d("MapsActivity", "send 5G SCPI " + cmd + " / isRefreshSpec = " + isrecive);
        String strRecSCPI = "";

        // Returns an empty string if the query throws, and callers treat that as no answer.
        deviceTask.clearbuffer();
        try {
            strRecSCPI = deviceTask.sendQuery5G(cmd, true);
            Thread.sleep(20);
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        return strRecSCPI;
    }

    public String sendEquipSyncStatusCmd() {
        String strRecSCPI = "";
        m_nMessageType = -94;
        String cmd;
        // With RAN TAGS enabled the RAN sync state is queried, otherwise the TAGS sync state. Only
        // wifi sends anything, and nothing is read back here, so the result is always an empty
        // string.
        if (!m_bRANTAGSEnable) {
            cmd = "TAGS:SYNC?";
        } else {
            cmd = "RAN:SYNC?";
        }
        Log.d("MapsActivity", "send 5G SCPI - " + cmd);
        try {
            if (mConType.equals("wifi")) {
                ssocket5G.setMessageType((byte) m_nMessageType);
                ssocket5G.sendString5G((byte) -104, cmd);
            }
        } catch (Exception e) {
        }
        return strRecSCPI;
    }

    public String sendEquiptBatteryStatusCmd(String strscpiCmd) {
        String strRecSCPI = "";
        String cmd = "SYSTem:BATTery:REMAIN?";
        Log.d("MapsActivity", "send 5G SCPI - " + cmd);
        try {
            // Only wifi sends the query, and the return value is always empty.
            if (mConType.equals("wifi")) {
                ssocket5G.setMessageType((byte) -47);
                ssocket5G.sendString5G((byte) -47, cmd);
            }
        } catch (Exception e) {
        }
        return strRecSCPI;
    }

    /**
     * Builds a bitmask from the first three comma-separated fields, adding 1, 2 and 4 for each
     * field equal to "enabled". For example, "enabled,disabled,enabled" gives 5 and an empty
     * string gives 0. A non-empty input needs at least three fields.
     */
    public int checkRFOptions(String strOption) {
        Byte byTemp = 0, byTemp1 = 0, byTemp2 = 0;
        String scolam1;
        Log.d("MapsActivity", "checkRFOptions = " + strOption);
        if (strOption.length() == 0)
            return 0;

        String[] scolam = strOption.split(",");

        scolam1 = scolam[0];
        if (scolam1.equals("enabled"))
            byTemp = (byte) 1;
        Log.d("MapsActivity", "checkRFOptions ca5g_6Goption " + scolam1);

        scolam1 = scolam[1];
        if (scolam1.equals("enabled"))
            byTemp1 = (byte) 2;
        Log.d("MapsActivity", "checkRFOptions ca5g_40Goption " + scolam1);

        scolam1 = scolam[2];
        if (scolam1.equals("enabled"))
            byTemp2 = (byte) 4;
        Log.d("MapsActivity", "checkRFOptions ca5g_18Goption " + scolam1);

        byTemp = (byte) (byTemp | byTemp1 | byTemp2);
        return byTemp;
    }

}
