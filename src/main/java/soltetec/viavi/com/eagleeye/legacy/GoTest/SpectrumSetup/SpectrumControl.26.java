package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.MapsActivity;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Midpoint of the 0 to 500 tracking scale. This value keeps the bar centred.
     */
    private static final int TRACKING_POS_CENTER = 250;
    private float mMeasureBW = 1.0F;
    private int mTrackingPos = TRACKING_POS_CENTER;
    /**
     * The default "1000000" is 7 characters long, so it is used as Hz without scaling.
     */
    private String mSpan = "1000000";
    private RelativeLayout rl_spc_chp_bar_parent;
    private RelativeLayout rl_spc_chp_bar;
    private ViewFlipper btmFlipper;
    private String mTargetType = "CA4G";
    private ChartService_spectrum_control mService;
    private SocketClient ssocket = null;
    private SocketClient5G ssocket5G = null;
    private int m_nMessageType = 0x00;
    public int activeMarkerCnt;
    public int activeMarkerNo;
    public int[] isMarkerPosition;
    public int[] isMarkerOnGraph;
    boolean callSpecCtrl;
    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;
    private String mTDD_Span;
    private boolean mTDD_isGatedSweepOn;
    private String mConType;
    private Timer timer_tags_sync;
    private DeviceTask deviceTask;
    private boolean m_bTAGSMode;
    private boolean m_bRANTAGSEnable;

    /**
     * Bar width is the parent width times mMeasureBW over the span in Hz. For example, 800 px ×
     * 5000000 / 20000000 gives 200 px. The cast to int truncates, so a tiny ratio gives a
     * zero-width bar.
     */
    public void setChpBarWidth() {
        float Thirty_Span;
        long TDDTemp;
        int Width = rl_spc_chp_bar_parent.getWidth();
        int percentage;
        if (mTargetType.equals("CA4G")) {
            // For CA4G, mSpan is divided as is, with no MHz scaling.
            percentage = (int) (Width * (mMeasureBW / Float.parseFloat(mSpan)));
        }
        else{
            // Span values of up to 4 characters are scaled by 1000000
            if (mTDD_isGatedSweepOn) {
                Thirty_Span = Float.parseFloat(mTDD_Span);
                // A 4-character string such as "20" is taken as MHz and becomes 20000000 Hz. A
                // longer one such as "1000000" is used as Hz unchanged.
                if (mTDD_Span.length() > 4) {
                    TDDTemp = 1L * (long) Thirty_Span;
                } else {
                    TDDTemp = 1000000L * (long) Thirty_Span;
                }
                String tddSpan = String.valueOf(TDDTemp);
                percentage = (int) (Width * (mMeasureBW / Float.parseFloat(tddSpan)));
                Log.d("SpectrumControl", "SPC_chpbar_width mTDD_Span = " + tddSpan);
            } else {
                Thirty_Span = Float.parseFloat(mSpan);
                long temp;
                if (mSpan.length() > 4) {
                    temp = 1L * (long) Thirty_Span;
                } else {
                    temp = 1000000L * (long) Thirty_Span;
                }
                String span = String.valueOf(temp);
                percentage = (int) (Width * (mMeasureBW / Float.parseFloat(span)));
                Log.d("SpectrumControl", "SPC_chpbar_width mSpan = " + mSpan + " / " + mSpan.length());
            }
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(percentage, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        // Place the bar at the tracking position, or centre it
        if (mTrackingPos != TRACKING_POS_CENTER) {
            // clear parent rules - center_horizontal
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            // left align because layout_margin minus that view's width
            lp.addRule(RelativeLayout.ALIGN_LEFT, -1);
            Log.d("SpectrumControl", "SPC_chpbar_tracking pos = " + mTrackingPos);
            // mTrackingPos runs on a 0 to 500 scale across the parent's width. For example,
            // tracking 375 on an 800 px parent gives 600 px.
            double pos = ((double) mTrackingPos / (double) 500) * (double) rl_spc_chp_bar_parent.getWidth();
            // Half the bar width is subtracted so the bar is centred on the tracking point. With a
            // 200 px bar at 600 px the start margin is 500. Near the left edge this can go
            // negative, and the int cast truncates the fraction.
            double startMargin = pos - ((double) percentage / 2.0);
            Log.d("SpectrumControl", "SPC_chpbar_tracking pos(calc) = " + startMargin);

            // move that view's start by setting left margin
            lp.setMarginStart((int) startMargin);
        } else {
            // reset layout rules - set center_horizontal
            lp.removeRule(RelativeLayout.ALIGN_LEFT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        }

        rl_spc_chp_bar.setLayoutParams(lp);

    }


    /**
     * Over USB a packet with nCallCnt above 1 is sent twice, 100 ms apart. All errors are logged
     * and swallowed, so the caller never learns of a failure.
     */
    private void sendCA5GSetupPacket(String freqVal, String packet, int nCallCnt, String str) {
        try {
            if(mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte) 0x81, packet);
            }
            else {
                if(nCallCnt > 1) {
                    deviceTask.sendCmd5G(packet, false, 1);
                    try {Thread.sleep(100);} catch(Exception e){}
                    deviceTask.sendCmd5G(packet, false, 1);
                }
                else {
                    deviceTask.sendCmd5G(packet, false, 1);
                }
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }
    }


    /**
     * str must hold at least 10 entries. Index 4 is not written. Each value fills both DValue and
     * LValue.
     */
    private void sendCA4GSetupPacket(String[] str) {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liCenterFreq DValue=\"" + str[0] + "\" Unit=\"Hz\" LValue=\"" + str[0] + "\"/>\n"
                + "<liSpan DValue=\"" + str[1] + "\" Unit=\"Hz\" LValue=\"" + str[1] + "\"/>\n"
                + "<fRefLevel DValue=\"" + str[2] + "\" Unit=\"dBm\" LValue=\"" + str[2] + "\"/>\n"
                + "<nScaleDiv DValue=\"" + str[3] + "\" Unit=\"dB\" LValue=\"" + str[3] + "\"/>\n"
                + "<nPreampMode DValue=\"" + str[5] + "\" Unit=\"null\" LValue=\"" + str[5] + "\"/>\n"
                + "<nAttenuation DValue=\"" + str[6] + "\" Unit=\"dB\" LValue=\"" + str[6] + "\"/>\n"
                + "<fExternalOffset DValue=\"" + str[7] + "\" Unit=\"dB\" LValue=\"" + str[7] + "\"/>\n"
                + "<nRBW DValue=\"" + str[8] + "\" Unit=\"Hz\" LValue=\"" + str[8] + "\"/>\n"
                + "<nVBW DValue=\"" + str[9] + "\" Unit=\"Hz\" LValue=\"" + str[9] + "\"/>\n"
                + "</SpectrumCommon>";

        Log.d("SpectrumControl", "sendCA4GSetupPacket send XML \n" + packet);

        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                Log.d("SpectrumControl", "deviceTask sendCmd " + packet);
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    private void sendEquipSetupPacket(String attr, String settingVal, String str) {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<" + attr + " DValue=\"" + settingVal + "\" Unit=\"" + str + "\" LValue=\"" + settingVal + "\"/>\n"
                + "</SpectrumCommon>";
        // An attenuation value is always preceded by nAttenuationMode 1 in the same packet.
        if (attr.equals("nAttenuation")) {
            packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                    + "<nAttenuationMode DValue=\"1\" LValue=\"1\"/>\n"
                    + "<" + attr + " DValue=\"" + settingVal + "\" Unit=\"" + str + "\" LValue=\"" + settingVal + "\"/>\n"
                    + "</SpectrumCommon>";
        }

        Log.d("SpectrumControl", "sendEquipSetupPacket send XML \n" + packet);
        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                Log.d("SpectrumControl", "deviceTask sendCmd " + packet);
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * All mSensitivity_* fields should be set before calling. A null field is written into the XML
     * as the text "null".
     */
    private void sendEquipSensitiviyPacket() {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liSpan DValue=\"" + mSensitivity_Span + "\" Unit=\"Hz\" LValue=\"" + mSensitivity_Span + "\"/>\n"
                + "<nAttenuation DValue=\"" + mSensitivity_Atten + "\" Unit=\"dB\" LValue=\"" + mSensitivity_Atten + "\"/>\n"
                + "<nAttenuationMode DValue=\"" + mSensitivity_AttenMode + "\" LValue=\"" + mSensitivity_AttenMode + "\"/>\n"
                + "<nPreampMode DValue=\"" + mSensitivity_Preamp + "\" LValue=\"" + mSensitivity_Preamp + "\"/>\n"
                + "<nRBW DValue=\"" + mSensitivity_Rbw + "\" Unit=\"Hz\" LValue=\"" + mSensitivity_Rbw + "\"/>\n"
                + "<nRBWMode DValue=\"" + mSensitivity_RbwMode + "\" LValue=\"" + mSensitivity_RbwMode + "\"/>\n"
                + "<nSweepMode DValue=\"" + mSensitivity_Sweep + "\" LValue=\"" + mSensitivity_Sweep + "\"/>\n"
                + "</SpectrumCommon>";

        Log.d("SpectrumControl", "send sendEquipSensitiviyPacket() \n" + packet);

        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    private void sendEquipGatedSweepPacket(String span, String rbw, String vbw) {

        String packet = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liSpan DValue=\"" + span + "\" Unit=\"Hz\" LValue=\"" + span + "\"/>\n"
                + "<nRBW DValue=\"" + rbw + "\" Unit=\"Hz\" LValue=\"" + rbw + "\"/>\n"
                + "<nVBW DValue=\"" + vbw + "\" Unit=\"Hz\" LValue=\"" + vbw + "\"/>\n"
                + "</SpectrumCommon>";

        try {
            if(mConType.equals("wifi"))
                ssocket.sendString((byte) 0x81, packet);
            else {
                deviceTask.sendCmd(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * Blocks the calling thread for 400 ms, or 800 ms when a refresh is requested. SCPI uses type
     * 0x61 over wifi and flag 0 over USB, where the XML packets use 0x81 and 1.
     */
    private void sendEquipSetupSCPI(String packet, boolean isRefreshSpec) {

        Log.d("SpectrumControl", "send SCPI " + packet + " / isRefreshSpec = " + isRefreshSpec);

        try {
            if (mConType.equals("wifi")){
                ssocket.sendString((byte) 0x61, packet);
            }
            else {
                deviceTask.sendCmd(packet, false, 0);
            }

            // The 400 ms pause comes before the spectrum request, after the setting has been sent.
            if (isRefreshSpec) {
                Thread.sleep(400);
                if (mConType.equals("wifi"))
                    ssocket.sendString((byte) 0x82, null);
                else
                    deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
            }
            Thread.sleep(400);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }


    private void sendEquip5GPacket(String freqVal, String packet, int nCallCnt, String str) {
        try {
            if (mConType.equals("wifi"))
                ssocket5G.sendString5G((byte) 0x81, packet);
            else {
                if(nCallCnt > 1){
                    deviceTask.sendCmd5G(packet, false, 1);
                    try {Thread.sleep(100);} catch(Exception e){}
                    deviceTask.sendCmd5G(packet, false, 1);
                }
                else
                    deviceTask.sendCmd5G(packet, false, 1);
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * Same flow as sendEquipSetupSCPI with 200 ms pauses. Over USB the refresh resends the same
     * command with "?" appended.
     */
    private void sendEquip5GSetupSCPI(String packet, boolean isRefreshSpec) {

        Log.d("SpectrumControl", "send 5G SCPI " + packet + " / isRefreshSpec = " + isRefreshSpec);

        try {
            if (mConType.equals("wifi"))
                ssocket5G.sendString5G((byte) 0x61, packet);
            else {
                deviceTask.sendCmd5G(packet, false, 0);
            }

            if (isRefreshSpec) {
                Thread.sleep(200);
                if (mConType.equals("wifi"))
                    ssocket5G.sendString5G((byte) 0x82, null);
                else
                    deviceTask.sendCmd5G(packet+"?", true, 0);
            }
            Thread.sleep(200);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    private void sendEquip5GQuerySCPI(String packet, boolean isRefreshSpec) {

        Log.d("SpectrumControl", "send 5G SCPI " + packet + " / isRefreshSpec = " + isRefreshSpec);

        try {
            if (mConType.equals("wifi"))
                ssocket5G.sendString5G((byte) 0x61, packet);
            else {
                deviceTask.sendCmd5G(packet, true, 0);
            }

            Thread.sleep(100);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }

    /**
     * Always goes through deviceTask, whatever mConType is. It returns "" when the query throws.
     */
    private String sendEquip5GQueryTMC(String packet, boolean isRefreshSpec) {
        String ret = "";
        try {
            ret = deviceTask.sendQuery5G(packet, true);
            Thread.sleep(100);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }
        return ret;
    }

    /**
     * Any running timer is cancelled first, so at most one sync timer exists. A new one starts
     * only in TAGS mode. It first runs after 10 s and then every 10319 ms, on the Timer's own
     * thread rather than the UI thread.
     */
    public void setTAGSSyncTimer(boolean onoff){
        if (onoff) {
            if(timer_tags_sync != null) {
                timer_tags_sync.cancel();
                timer_tags_sync = null;
            }
            if( m_bTAGSMode ) {
                timer_tags_sync = new Timer();
                timer_tags_sync.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String ret = sendEquipSyncStatusCmd();
                        Log.d("SpectrumControl", "tags sync is running!");
                        // Only numeric replies reach updateSyncStatus, with CRLF stripped. The
                        // wifi path of sendEquipSyncStatusCmd returns the empty-string literal, so
                        // it never gets past this check.
                        if(ret != "" && Boolean.valueOf(EagleeyeConvert.isNumericDouble(ret))) {
                            String tags_ret = ret;
                            if (tags_ret != null) {
                                tags_ret = tags_ret.replace("\r\n", "");
                            }
                            updateSyncStatus(tags_ret);
                        }
                    }
                }, 10000, 10319);
            }

        } else {
            if(timer_tags_sync != null) {
                timer_tags_sync.cancel();
                timer_tags_sync = null;
            }
            Log.d("SpectrumControl", "tags sync is stopped!");
        }
    }

    /**
     * Over wifi the reply is not returned here, so the result is always "". Over USB it is
     * whatever sendQuery5G returns, or "" if the query throws.
     */
    public String sendEquipSyncStatusCmd(){
        String r = "";
        m_nMessageType = -94;
        String cmd;
        if(!m_bRANTAGSEnable)
            cmd = "TAGS:SYNC?";
        else
            cmd = "RAN:SYNC?";

        Log.d("SpectrumControl", "send 5G SCPI - "+cmd);

        try {
            if (mConType.equals("wifi")) {
                // (byte) -94 equals 0xA2. The message type is set on the socket before the command
                // goes out.
                ssocket5G.setMessageType((byte) m_nMessageType);
                ssocket5G.sendString5G((byte) 0x98, cmd);
            }
            else {
                deviceTask.clearbuffer();
                try {
                    r = deviceTask.sendQuery5G(cmd, true);
                    Thread.sleep(10);
                } catch (Exception err) {
                    Log.e("SpectrumControl", err.toString());
                }
            }
        }catch(Exception e){}

        return r;
    }

    /**
     * Over USB only a CA4G target sends a refresh request; other targets send nothing.
     */
    private void requestEquipSetupForRefreshChart() {

        try {
            if (mConType.equals("wifi"))
                ssocket.sendString((byte) 0x82, null);
            else if(mTargetType.equals("CA4G"))
                deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

    }


    /**
     * Connection errors are logged and swallowed so that the result intent is still delivered.
     */
    @Override
    public void finish() {
        Log.d("SpectrumControl", "### SpectrumControl finish~");

        try {
            mService.setIsLimitLine(false);
            mService.onFinish();

            // For CA4G the socket is only marked disconnected, not closed. For 5G the live feed is
            // stopped first. Only the wifi 5G socket is closed and cleared; the USB link is left
            // as is.
            if (mTargetType.equals("CA4G")) {
                ssocket.setConnected(false);
            } else {
                if(ssocket5G != null) {
                    sendLiveFeedStopCmd();

                    if (mConType.equals("wifi")) {
                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;
                    }
                }
                else{
                    Log.d("SpectrumControl", "execption = " + ssocket5G);
                }
            }
        } catch (Exception err) {
            Log.e("SpectrumControl", err.toString());
        }

        int activemarker = 0;

        // activemarker is 1-based, so marker number 2 is sent as 3. It stays 0 when no marker is
        // active or activeMarkerNo is 7.
        if (activeMarkerCnt != 0 && activeMarkerNo != 7)
            activemarker = activeMarkerNo + 1;

        // When activeMarkerCnt is nonzero the arrays are read even at index 7, so they must have
        // at least 8 entries.
        if (activeMarkerCnt != 0 || activeMarkerNo != 7) {
            Log.d("SpectrumControl", "SpectrumControl ----> activemarkerCnt : " + activeMarkerCnt + " / " + activeMarkerNo);
            Log.d("SpectrumControl", "SpectrumControl ----> activemarker : " + activemarker);
            Log.d("SpectrumControl", "SpectrumControl ----> markertrace : " + isMarkerOnGraph[activeMarkerNo]);
            Log.d("SpectrumControl", "SpectrumControl ----> setMarkerVal : " + isMarkerPosition[activeMarkerNo]);
        }


        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra("activemarker", activemarker);
        // The marker extras are sent only when activeMarkerNo is not 7, and the arrays are indexed
        // by it.
        if (activeMarkerNo != 7) {
            intent.putExtra("markertrace", isMarkerOnGraph[activeMarkerNo]);
            intent.putExtra("trackingpos", mTrackingPos);
            intent.putExtra("markerxvalue", isMarkerPosition[activeMarkerNo]);
        }
        // setResult must come before super.finish() for the caller to receive code 2 and the
        // extras.
        setResult(2, intent);
        super.finish();
        // Called after finish() so the exit uses these animations.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

    }


    @Override
    public void onBackPressed() {
        // Back first returns the flipper to page 0. Only on page 0 does it ask to leave.
        if (btmFlipper.getDisplayedChild() != 0) {

            btmFlipper.setDisplayedChild(0);
        } else {
            // callSpecCtrl stays true while the dialog is up and is cleared on "No".
            callSpecCtrl = true;
            new AlertDialog.Builder(SpectrumControl.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(R.string.mapsactivity_dialog_exit_title_specctl)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override

                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Qualified super call, so this override and its dialog are skipped
                            // and the activity goes on to finish().
                            SpectrumControl.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callSpecCtrl = false;
                        }
                    })
                    .show();
        }
    }

    /**
     * Truncates the fraction only when the text from the point onwards is longer than 6
     * characters. For example, "1.23456789" with nCalVal 6 becomes 1.234567, while "1.2345" with
     * nCalVal 2 is returned unchanged.
     */
    private String calStr(String str, int nCalVal) {
        double f =0 ;

        if(nCalVal == 6) {
            f = 1000000;
        }else if(nCalVal == 2) {
            f =100;
        }

        int PointIndex = str.indexOf(".");
        Log.d("SpectrumControl", "@cal str = " + str);
        Log.d("SpectrumControl", "@cal pointindex = " + PointIndex);
        if (PointIndex != -1) {
            int Length = str.length() - PointIndex;
            Log.d("SpectrumControl", "@cal pointlength = " + Length);
            if (Length > 6) {
                // Math.floor rounds toward negative infinity, so -1.2345678 becomes -1.234568.
                str = String.valueOf(Math.floor(Double.parseDouble(str) * f) / f);
                Log.d("SpectrumControl", "@cal (Math.floor str = " + str);
            }
        }
        return str;
    }

}
