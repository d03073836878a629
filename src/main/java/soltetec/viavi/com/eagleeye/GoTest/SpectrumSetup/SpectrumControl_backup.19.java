/*
 * Activity that turns spectrum-analyzer settings into commands and sends them to an instrument,
 * and sizes the channel power bar drawn over the spectrum chart. mConType picks the transport:
 * "wifi" goes through a socket client, and any other value goes through deviceTask. mTargetType
 * picks the command family: "CA4G" uses XML SpectrumCommon packets and SCPI text through ssocket,
 * and any other value uses raw strings through ssocket5G or the deviceTask 5G calls. On finish it
 * stops the chart service and live feed, then returns the selected marker state to MapsActivity
 * with result code 2.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.MapsActivity;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl_backup extends Activity {

    /**
     * Chart service for the spectrum display; finish turns its limit line off and calls onFinish
     * on it before closing connections.
     */
    private ChartService_spectrum_control mService;
	
    private ViewFlipper btmFlipper;

    /** for CHP **/
    private float mMeasureBW = 1;
    /**
     * Bar position on a 0–500 scale, where 250 means centred. setChpBarWidth maps it to pixels,
     * and finish returns it as "trackingpos".
     */
    private int mTrackingPos = 250;     /** 0 ~ 500 **/
    /**
     * Span text parsed as a float. CA4G divides by it directly; other targets use its length to
     * decide between Hz and MHz.
     */
    private String mSpan = "";

    /**
     * Socket for CA4G-style XML and SCPI traffic, used only when mConType is "wifi".
     */
    private SocketClient ssocket = null;

    /**
     * "CA4G" selects the 4G path; any other value takes the 5G branches in setChpBarWidth and
     * finish.
     */
    private String mTargetType = "CA4G";

    /**
     * Wi-Fi transport for the 5G path; finish closes it and sets it to null so it is not reused.
     */
    private SocketClient5G ssocket5G = null;

    private RelativeLayout rl_spc_chp_bar;
    private RelativeLayout rl_spc_chp_bar_parent;

    /**
     * finish treats activeMarkerNo 7 as "no marker selected".
     */
    public int activeMarkerCnt, activeMarkerNo;
    /**
     * Indexed by activeMarkerNo; finish copies the selected entries into the result intent.
     */
    public int [] isMarkerPosition, isMarkerOnGraph;

    /**
     * True while the exit confirmation dialog is open; reset to false when the user answers No.
     */
    boolean callSpecCtrl;

    /**
     * The sensitivity fields are sent together by sendEquipSensitiviyPacket, each written as both
     * DValue and LValue.
     */
    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

    private String mTDD_Span;
    /**
     * When true, setChpBarWidth takes the span from mTDD_Span instead of mSpan.
     */
    private boolean mTDD_isGatedSweepOn = false;

    /**
     * "wifi" routes every send through a socket; any other value, including one that was never set
     * to "wifi", routes through deviceTask.
     */
    private String mConType;

    private DeviceTask deviceTask;




    /**
     * Sizes the channel power bar relative to the span and places it at the tracking position.
     */
    public void setChpBarWidth() {
        // Parent width in pixels. Before layout this is 0, which makes the bar 0 pixels wide.
        int chpwidth = rl_spc_chp_bar_parent.getWidth();
        float value ;
        int chpbar_width ;

        Log.d("SpectrumControl", "SPC_chpbar_width ---------------------------------");
        // CA4G uses the ratio of measure bandwidth to span with no unit conversion. Example:
        // mMeasureBW 1, mSpan "10", parent 800 px gives 0.1 and an 80 px bar.
        if (mTargetType.equals("CA4G")) {
            value = mMeasureBW / Float.parseFloat(mSpan);
            chpbar_width = (int) (chpwidth * value);
        } else {
            long nVal;
            String strTmp;

            // Non-CA4G targets first convert the span text to Hz, from mTDD_Span when gated sweep
            // is on.
            if (mTDD_isGatedSweepOn) {
                float fVal = Float.parseFloat(mTDD_Span);
                // Text longer than four characters is taken as Hz and text of four or fewer as
                // MHz. Example: "100" gives 100 × 1000000 = 100000000 Hz, while "20000000" is kept
                // as 20000000.
                if (mTDD_Span.length() > 4) {               /** Hz **/
                    // The cast applies to fVal before the multiplication, so any fractional part
                    // is dropped; multiplying by 1 leaves the value unchanged.
                    nVal = (long) fVal * (long) 1;
                } else {                                    /** MHz **/
                    nVal = (long) (fVal * 1000000);
                }
                strTmp = String.valueOf(nVal);

                // Bar fraction is mMeasureBW divided by the span in Hz. Example: mMeasureBW
                // 5000000 over 100000000 gives 0.05, and a 1000 px parent gives a 50 px bar.
                value = mMeasureBW / Float.parseFloat(strTmp);
                chpbar_width = (int) (chpwidth * value);
                Log.d("SpectrumControl", "SPC_chpbar_width mTDD_Span = " + strTmp);
            } else {
                // Same Hz/MHz rule as the gated branch, applied to mSpan.
                float fVal = Float.parseFloat(mSpan);
                if (mSpan.length() > 4) {                   /** Hz **/
                    nVal = (long) fVal * (long) 1;
                } else {                                    /** MHz **/
                    nVal = (long) (fVal * 1000000);
                }
                strTmp = String.valueOf(nVal);

                value = mMeasureBW / Float.parseFloat(strTmp);
                chpbar_width = (int) (chpwidth * value);
                Log.d("SpectrumControl", "SPC_chpbar_width mSpan = " + mSpan + " / " +  mSpan.length());
            }
        }

        Log.d("SpectrumControl", "SPC_chpbar_width mMeasureBW = " + mMeasureBW);
        Log.d("SpectrumControl", "SPC_chpbar_width mSpan = " + mSpan);
        Log.d("SpectrumControl", "SPC_chpbar_width value= " + value);
        Log.d("SpectrumControl", "SPC_chpbar_width parent.getWidth = " + rl_spc_chp_bar_parent.getWidth());
        Log.d("SpectrumControl", "SPC_chpbar_width = " + chpbar_width);

        // The bar keeps the parent's full height and starts centred horizontally.
        RelativeLayout.LayoutParams params_chpbar = null;
        params_chpbar =
                new RelativeLayout.LayoutParams(chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // Off-centre positions switch to left alignment with a start margin, so the bar's middle
        // sits at mTrackingPos/500 of the parent width. Example: width 1000, pos 100, bar 50 gives
        // 200 − 25 = 175 px.
        if (mTrackingPos != 250) {
            params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);

            Log.d("SpectrumControl", "SPC_chpbar_tracking pos = " + mTrackingPos);
            // Dividing by a double avoids integer division, which would give 0 for every position
            // below 500.
            double dVal = mTrackingPos / (double)500;
            double nPos = (rl_spc_chp_bar_parent.getWidth() * dVal) - (chpbar_width / (double)2) ;
            Log.d("SpectrumControl", "SPC_chpbar_tracking pos(calc) = " + nPos);
            params_chpbar.setMarginStart((int)nPos);
        } else {
            // Leaves only the centring rule active when the position is exactly 250.
            params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        }

        // Nothing moves on screen until the params are applied to the bar.
        rl_spc_chp_bar.setLayoutParams(params_chpbar);
    }

    
    /**
     * [SPECTRUM] SEND SPECTRUM_SETUP COMMAND for CA5G
     */
    private void sendCA5GSetupPacket(String title, String values, int nSendCnt, String unit) {

        // values is sent as-is. Over Wi-Fi it goes out with type byte 0x81 on ssocket5G; otherwise
        // through deviceTask.sendCmd5G. With nSendCnt above 1 it is sent twice, 100 ms apart.
        // Exceptions are logged and not rethrown.
        try {
            String send = values;

            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte)0x81, send);
            } else {
                if (nSendCnt > 1) {
                    deviceTask.sendCmd5G(send, false, 1);
                    // An interruption during this pause is ignored and the second send still
                    // happens.
                    try { Thread.sleep(100); } catch(Exception e){}
                    deviceTask.sendCmd5G(send, false, 1);
                } else {
                    deviceTask.sendCmd5G(send, false, 1);
                }
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
    }    


    /**
     * [SPECTRUM] SEND SPECTRUM_SETUP COMMAND for CA4G
     */
    private void sendCA4GSetupPacket(String[] values) {
        /** SET PACKET */

        String send = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liCenterFreq DValue=\"" + values[0] + "\" Unit=\"Hz\" " + "LValue=\"" + values[0] + "\"/>" + "\n"
                + "<liSpan DValue=\"" + values[1] + "\" Unit=\"Hz\" LValue=\"" + values[1] + "\"/>" + "\n"
                + "<fRefLevel DValue=\"" + values[2] + "\" Unit=\"dBm\" LValue=\"" + values[2] + "\"/>" + "\n"
                + "<nScaleDiv DValue=\"" + values[3] + "\" Unit=\"dB\" LValue=\"" + values[3] + "\"/>" + "\n"
                + "<nPreampMode DValue=\"" + values[5] + "\" Unit=\"null\" LValue=\"" + values[5] + "\"/>" + "\n"
                + "<nAttenuation DValue=\"" + values[6] + "\" Unit=\"dB\" LValue=\"" + values[6] + "\"/>" + "\n"
                + "<fExternalOffset DValue=\"" + values[7] + "\" Unit=\"dB\" LValue=\"" + values[7] + "\"/>" + "\n"
                + "<nRBW DValue=\"" + values[8] + "\" Unit=\"Hz\" LValue=\"" + values[8] + "\"/>" + "\n"
                + "<nVBW DValue=\"" + values[9] + "\" Unit=\"Hz\" LValue=\"" + values[9] + "\"/>" + "\n"
                + "</SpectrumCommon>";

        // The XML above maps values[0..3] and values[5..9] to elements, each as both DValue and
        // LValue, and never reads values[4]. An array shorter than 10 throws while the string is
        // built, before the try block, so the exception reaches the caller.
        Log.d("SpectrumControl", "sendCA4GSetupPacket send XML \n" + send);

        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                // Setup XML uses type byte 0x81 on the socket; the deviceTask path passes false
                // and 1, the same as the other XML senders.
                ssocket.sendString((byte)0x81, send);
            } else {
                Log.d("SpectrumControl", "deviceTask sendCmd " + send);
                deviceTask.sendCmd(send, false, 1);
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
    }

    /**
     * [SPECTRUM] SEND SPECTRUM_SETUP COMMAND for CA4G
     */
    private void sendEquipSetupPacket(String title, String values, String unit) {

        // One-element packet whose tag name is title, carrying the given unit.
        String send = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<" + title + " DValue=\"" + values + "\" Unit=\"" + unit + "\" LValue=\"" + values + "\"/>" + "\n"
                + "</SpectrumCommon>";

        // Attenuation also sets nAttenuationMode to 1 in the same packet, ahead of the value.
        if (title.equals("nAttenuation")) {
            send = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                    + "<nAttenuationMode DValue=\"" + "1" + "\" LValue=\"" + "1" + "\"/>" + "\n"
                    + "<" + title + " DValue=\"" + values + "\" Unit=\"" + unit + "\" LValue=\"" + values + "\"/>" + "\n"
                    + "</SpectrumCommon>";
        }

        Log.d("SpectrumControl", "sendEquipSetupPacket send XML \n" + send);

        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket.sendString((byte)0x81, send);
            } else {
                Log.d("SpectrumControl", "deviceTask sendCmd " + send);
                deviceTask.sendCmd(send, false, 1);
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
    }


    /**
     * Sends the sensitivity settings
     */
    private void sendEquipSensitiviyPacket() {

        // All seven sensitivity fields go in one packet. A field that was never set is
        // concatenated as the text "null".
        String send = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liSpan DValue=\"" + mSensitivity_Span + "\" Unit=\"Hz\" LValue=\"" + mSensitivity_Span + "\"/>" + "\n"
                + "<nAttenuation DValue=\"" + mSensitivity_Atten + "\" Unit=\"dB\" LValue=\"" + mSensitivity_Atten + "\"/>" + "\n"
                + "<nAttenuationMode DValue=\"" + mSensitivity_AttenMode + "\" LValue=\"" + mSensitivity_AttenMode + "\"/>" + "\n"
                + "<nPreampMode DValue=\"" + mSensitivity_Preamp + "\" LValue=\"" + mSensitivity_Preamp + "\"/>" + "\n"
                + "<nRBW DValue=\"" + mSensitivity_Rbw + "\" Unit=\"Hz\" LValue=\"" + mSensitivity_Rbw + "\"/>" + "\n"
                + "<nRBWMode DValue=\"" + mSensitivity_RbwMode + "\" LValue=\"" + mSensitivity_RbwMode + "\"/>" + "\n"
                + "<nSweepMode DValue=\"" + mSensitivity_Sweep + "\" LValue=\"" + mSensitivity_Sweep + "\"/>" + "\n"
                + "</SpectrumCommon>";

        Log.d("SpectrumControl", "send sendEquipSensitiviyPacket() \n" + send);

        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket.sendString((byte)0x81, send);
            } else {
                deviceTask.sendCmd(send, false, 1);
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
    }


    /**
     * Sends span, RBW and VBW for the gated sweep
     */
    private void sendEquipGatedSweepPacket(String span, String rb, String vb) {

        // Span, RBW and VBW are all labelled in Hz; the caller must supply Hz values.
        String send = "<?xml version=\"1.0\"?>\n<SpectrumCommon>\n"
                + "<liSpan DValue=\"" + span + "\" Unit=\"Hz\" LValue=\"" + span + "\"/>" + "\n"
                + "<nRBW DValue=\"" + rb + "\" Unit=\"Hz\" LValue=\"" + rb + "\"/>" + "\n"
                + "<nVBW DValue=\"" + vb + "\" Unit=\"Hz\" LValue=\"" + vb + "\"/>" + "\n"
                + "</SpectrumCommon>";

        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket.sendString((byte)0x81, send);
            } else {
                deviceTask.sendCmd(send, false, 1);
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
    }


    /**
     * [SPECTRUM] SEND SPECTRUM_SETUP COMMAND for CA4G
     */
    private void sendEquipSetupSCPI(String cmd, boolean isRefreshSpec) {

        // SCPI text uses type byte 0x61 on the socket, or mode 0 with flag false through
        // deviceTask.
        Log.d("SpectrumControl", "send SCPI " + cmd + " / isRefreshSpec = " + isRefreshSpec);

        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket.sendString((byte)0x61, cmd);
            } else {
                deviceTask.sendCmd(cmd, false, 0);
            }

            // With a refresh requested, it waits 400 ms and then asks for spectrum data: type 0x82
            // with no payload on the socket, or the "IA:EE:SPEC?" query with flag true through
            // deviceTask.
            if (isRefreshSpec) {
                Thread.sleep(400);

                /** SEND */
                if (mConType.equals("wifi")) {
                    ssocket.sendString((byte)0x82, null);
                } else {
                    deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
                }
            }

            // This sleep means every call blocks the calling thread for at least 400 ms, or 800 ms
            // with a refresh.
            Thread.sleep(400);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
    }


    /**
     * [SPECTRUM] SEND SPECTRUM_SETUP COMMAND for 5G
     */
    private void sendEquip5GPacket(String title, String values, int nSendCnt, String unit) {

        // Same send sequence as sendCA5GSetupPacket: raw values, 0x81 over Wi-Fi, and a doubled
        // send 100 ms apart when nSendCnt exceeds 1.
        try {
            String send = values;

            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte)0x81, send);
            } else {
                if (nSendCnt > 1) {
                    deviceTask.sendCmd5G(send, false, 1);
                    try { Thread.sleep(100); } catch(Exception e){}
                    deviceTask.sendCmd5G(send, false, 1);
                } else {
                    deviceTask.sendCmd5G(send, false, 1);
                }
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

    }


    /**
     * [SPECTRUM] SEND SPECTRUM_SETUP COMMAND for 5G
     */
    private void sendEquip5GSetupSCPI(String cmd, boolean isRefreshSpec) {

        // Unlike the CA4G SCPI sender, the refresh here waits 200 ms. Through deviceTask it
        // re-sends the same command with "?" appended as a query, with flag true.
        Log.d("SpectrumControl", "send 5G SCPI " + cmd + " / isRefreshSpec = " + isRefreshSpec);

        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte)0x61, cmd);
            } else {
                deviceTask.sendCmd5G(cmd, false, 0);
            }

            if (isRefreshSpec) {
                Thread.sleep(200);

                /** SEND */
                if (mConType.equals("wifi")) {
                    ssocket5G.sendString5G((byte)0x82, null);
                } else {
                    deviceTask.sendCmd5G(cmd + "?", true, 0);
                }
            }

            Thread.sleep(200);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

    }


    /**
     * [SPECTRUM] SEND SPECTRUM QUERY for 5G
     */
    private void sendEquip5GQuerySCPI(String cmd, boolean isRefreshSpec) {

        // Query variant: over Wi-Fi it sends with the same 0x61 type as a setup command; through
        // deviceTask the flag is true. It then waits 100 ms.
        Log.d("SpectrumControl", "send 5G SCPI " + cmd + " / isRefreshSpec = " + isRefreshSpec);

        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket5G.sendString5G((byte)0x61, cmd);
            } else {
                deviceTask.sendCmd5G(cmd, true, 0);
            }
            Thread.sleep(100);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

    }


    /**
     * [SPECTRUM] SEND SPECTRUM QUERY for 5G and return the answer
     */
    private String sendEquip5GQueryTMC(String cmd, boolean isRefreshSpec) {
        // Returns "" when the query throws. The query always goes through deviceTask, whatever
        // mConType holds.
        String strRet = "";

        try {
            strRet = deviceTask.sendQuery5G(cmd, true);                         /** direct query */
            Thread.sleep(100);
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
        
        return strRet;
    }


    /**
     * [SPECTRUM] REQUEST SPECTRUM DATA to refresh the chart
     */
    private void requestEquipSetupForRefreshChart() {
        // Without Wi-Fi, a chart refresh is requested only for CA4G; other targets send nothing
        // here.
        try {
            /** SEND */
            if (mConType.equals("wifi")) {
                ssocket.sendString((byte)0x82, null);
            } else {
                if (mTargetType.equals("CA4G"))
                    deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }
    }


    @Override
    public void finish() {

        // Order matters: the chart service stops before the connections are changed, and the
        // result intent is built afterwards.
        Log.d("SpectrumControl", "### SpectrumControl finish~");

        /** LIVE FEED STOP */
        try {
            mService.setIsLimitLine(false);
            mService.onFinish();

            // CA4G only marks its socket as disconnected. The 5G path sends the live-feed stop
            // first, then closes and clears the Wi-Fi socket.
            if (mTargetType.equals("CA4G")) {
                ssocket.setConnected(false);
            } else {
                if (ssocket5G != null) {
                    sendLiveFeedStopCmd();                  /** SEND */

                    if (mConType.equals("wifi")) {
                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;
                    }
                } else {
                    Log.d("SpectrumControl", "execption = " + ssocket5G);
                }
            }
        } catch (Exception e) {
            Log.e("SpectrumControl", e.toString());
        }

        // activemarker is the 1-based marker number and 0 when none is active. Example: count 1
        // and activeMarkerNo 2 give 3.
        int activemarker = 0;
        if ((activeMarkerCnt != 0 && activeMarkerNo != 7)) {
            activemarker = activeMarkerNo+1;
        }

        if ((activeMarkerCnt != 0 || activeMarkerNo != 7)) {
            Log.d("SpectrumControl", "SpectrumControl ----> activemarkerCnt : " + activeMarkerCnt + " / " + activeMarkerNo);
            Log.d("SpectrumControl", "SpectrumControl ----> activemarker : " + activemarker);
            Log.d("SpectrumControl", "SpectrumControl ----> markertrace : " + isMarkerOnGraph[activeMarkerNo]);
            Log.d("SpectrumControl", "SpectrumControl ----> setMarkerVal : " + isMarkerPosition[activeMarkerNo]);
        }

        Intent markerintent = new Intent(this, MapsActivity.class);
        markerintent.putExtra("activemarker", activemarker);
        // Trace, X position and tracking position are added only when a marker is selected, i.e.
        // activeMarkerNo is not 7.
        if (activeMarkerNo != 7) {
            markerintent.putExtra("markertrace", isMarkerOnGraph[activeMarkerNo]);
            markerintent.putExtra("trackingpos", mTrackingPos);
            markerintent.putExtra("markerxvalue", isMarkerPosition[activeMarkerNo]);
        }

        // The caller receives result code 2. The slide animation is set after super.finish so it
        // applies to this exit.
        setResult(2, markerintent);
        super.finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    /**
     * ONBACKPRESSEDD
     */
    @Override
    public void onBackPressed() {
        // While the bottom flipper shows any page but the first, Back returns to the first page
        // instead of leaving.
        if(btmFlipper.getDisplayedChild() != 0){
            btmFlipper.setDisplayedChild(0);
        } else {

            callSpecCtrl = true;
            new AlertDialog.Builder(this, 5)
                    .setMessage(R.string.mapsactivity_dialog_exit_title_specctl)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Yes runs Activity's default back handling, which finishes the
                            // activity and so runs the overridden finish above.
                            SpectrumControl_backup.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            callSpecCtrl = false;
                        }
                    }).show();

        }
    }


    /**
     * Truncates a decimal string when its fractional part is long.
     */
    private String calStr(String str1, int pointcnt) {
        // A pointcnt of 6 or 2 sets the scale to 10^6 or 100; any other count leaves it at 0.
        double point2 = 0;
        double point = 0;

        String str = str1;

        if (pointcnt == 6) {
            point = 1000000;
            point2 = 1000000;
        } else if (pointcnt == 2) {
            point = 100;
            point2 = 100;
        }

        int idx_point, length_str;

        idx_point = str.indexOf(".");

        Log.d("SpectrumControl","@cal str = " + str);
        Log.d("SpectrumControl","@cal pointindex = " + idx_point);

        if (idx_point != -1) {

            // length_str includes the decimal point, so only strings with more than five
            // fractional digits are truncated.
            length_str = str.length() - idx_point;

            Log.d("SpectrumControl","@cal pointlength = " + length_str);


            if(length_str > 6) {
                double num = Double.parseDouble(str);
                // Example: "1.2345678" with pointcnt 2 gives floor(123.45678) / 100 = 1.23. floor
                // moves toward negative infinity, so "-1.2345678" gives -1.24.
                double num2 = Math.floor(num * point) / point2;

                str = String.valueOf(num2);
                Log.d("SpectrumControl","@cal (Math.floor str = " + str);
            }
        }


        // Strings with no decimal point, or with five or fewer fractional digits, come back
        // unchanged.
        return str;
    }
}
