/*
 * Handles spectrum control settings and keeps the chart service mService and several labels in
 * step with them. Bandwidth requests go one of two ways: a key/value call to sendEquipSetupPacket
 * when mTargetType is "CA4G", or paired INTERference and SPECtrum text commands to
 * sendEquip5GPacket for other targets. Limit-line values and on/off flags are stored once per
 * measure mode (0 rssi, 1 chp, 2 peak). They are mirrored into the *_current fields, and
 * setRefreshLimitLine copies the stored pair back after the mode changes. Screen lock and spectrum
 * hold share the isSetHold/isHold flags. resetTrackingPositionByFreqMove maps the stored tracking
 * frequency onto a 0..500 position scale centred on 250.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl_backup extends Activity {

    /**
     * Keys passed to updateSpectrumValue when a non-CA4G target records a bandwidth mode or value.
     */
    String STR_RBW;
    String STR_RBWMODE;
    String STR_VBW;
    String STR_VBWMODE;

    /**
     * setBWValue shows child 4 of this flipper after every bandwidth choice except a rejected VBW.
     */
    private ViewFlipper btmFlipper;
    /**
     * Image resource ids for the limit switch icon, chosen by setLimitLineOnOff.
     */
    public int btnlimit_OFF;
    public int btnlimit_ON;

    /**
     * Always holds the limit of the active measure mode; it starts at -50 while the per-mode
     * limits start at 0, until setRefreshLimitLine or setLimitlineValue overwrites it.
     */
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    /**
     * 0 is rssi, 1 is chp and 2 is peak, per the case labels; any other value leaves the per-mode
     * fields untouched in every switch below.
     */
    private int mMeasureMode = 0;
    /**
     * Measure bandwidth in the same units as the span, reset to span/10 with a floor of 1000 when
     * tracking falls off the scale.
     */
    private float mMeasureBW = 1;
    /**
     * Result of calTrackingBwban; in measure modes above 0 it is the half-width in positions that
     * must fit inside 0..500.
     */
    private float mMeasureBW_banCnt = 1;

    /**
     * The current flag mirrors whichever per-mode flag matches mMeasureMode.
     */
    private boolean isPowerLimit_line_current = true;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;

    /**
     * Tracking position on a 0..500 scale where 250 is the centre frequency; mTrackingPosFreq is
     * its frequency as decimal text.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;

    /**
     * These strings are parsed with Long.parseLong in the tracking code, so mCenterFreq and
     * mStartFreq must be integer text; mSpan may contain a decimal point.
     */
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mSpan = "";
    /**
     * Last manual RBW as raw text, compared against each requested VBW; auto mode leaves it
     * unchanged.
     */
    private String mRBW = "100000";
    /**
     * Both hold flags are always set together by setScreenlock and setSpectrumHold, so either
     * toggle sees the other's state.
     */
    private boolean isHold = false;
    private boolean isSetHold = false;
    /**
     * "CA4G" selects the key/value path; the tracking code also tests "CA5G" separately for span
     * scaling.
     */
    private String mTargetType = "CA4G";

    /**
     * Used in place of mSpan when the target is CA5G and the gated sweep flag is on.
     */
    private String mTDD_Span;
    private boolean mTDD_isGatedSweepOn;
    /**
     * Scratch buffer for the most recently built text command.
     */
    private String strCmd;

    //limit line
    ImageView iv_limit_switch;
    TextView tv_limit_value, tv_limit_dbm;
    RelativeLayout rl_limit_edit, rl_limit_edit_btn;

    TextView tv_spectrumhold = null;

    TextView tv_measure_bw_value;
    TextView tv_measure_tracking_value;
    TextView tv_specCtl_chp_bw;

	
    private ChartService_spectrum_control mService;

	/**
	 * Maps raw rates in a 1-3-10 series from "1" to "3000000" to labels, so "30000" gives "30
	 * kHz". Any other string, including "auto", gives an empty string, and a null val throws
	 * NullPointerException.
	 */
	public String getBWValue(String val) {
        String strBW = "";

        if (val.equals("1000")) {
            strBW = "1 kHz";
        } else if (val.equals("3000")) {
            strBW = "3 kHz";
        } else if (val.equals("10000")) {
            strBW = "10 kHz";
        } else if (val.equals("30000")) {
            strBW = "30 kHz";
        } else if (val.equals("100000")) {
            strBW = "100 kHz";
        } else if (val.equals("300000")) {
            strBW = "300 kHz";
        } else if (val.equals("1000000")) {
            strBW = "1 MHz";
        } else if (val.equals("3000000")) {
            strBW = "3 MHz";
        } else if (val.equals("1")) {
            strBW = "1 Hz";
        } else if (val.equals("3")) {
            strBW = "3 Hz";
        } else if (val.equals("10")) {
            strBW = "10 Hz";
        } else if (val.equals("30")) {
            strBW = "30 Hz";
        } else if (val.equals("100")) {
            strBW = "100 Hz";
        } else if (val.equals("300")) {
            strBW = "300 Hz";
        }

        return strBW;
    }

 
    /**
     * mBWValue chooses RBW (0) or VBW (1), and "auto" requests automatic mode. For non-CA4G
     * targets each setting is sent twice, once under INTERference and once under SPECtrum, and
     * then recorded through updateSpectrumValue. The CA4G path records nothing here.
     */
    public void setBWValue(String val) {
        if (mBWValue == 0) {
            if (val.equals("auto")) {
                if (mTargetType.equals("CA4G")) {
                    sendEquipSetupPacket("nRBWMode", "0", null);
                } else {
				    strCmd = "INTERference:RBW:MODE Auto";
					// val is replaced so the recorded mode reads "Auto".
					val = "Auto";
                    sendEquip5GPacket("nRBWMode", strCmd, 2, null);

				    strCmd = "SPECtrum:RBW:MODE Auto";
                    sendEquip5GPacket("nRBWMode", strCmd, 2, null);
					
                    updateSpectrumValue(STR_RBWMODE, val);
                }
            } else {
                // Stored before sending so a later VBW request is checked against this RBW.
                mRBW = val;
                if (mTargetType.equals("CA4G")) {
                    sendEquipSetupPacket("nRBW", val, "Hz");
                } else {
					String strValue = getBWValue(val);

				    strCmd = "INTERference:RBW " + strValue;
                    sendEquip5GPacket("nRBW", strCmd, 2, null);

				    strCmd = "SPECtrum:RBW " + strValue;
                    sendEquip5GPacket("nRBW", strCmd, 2, null);
					// After a manual rate the mode is recorded as "Manual", and the raw rate, not
					// the label, is stored under STR_RBW.
					strValue = "Manual";

                    updateSpectrumValue(STR_RBWMODE, strValue);
                    updateSpectrumValue(STR_RBW, val);
                }
            }
        } else if (mBWValue == 1) {
            if (val.equals("auto")) {
                if (mTargetType.equals("CA4G")) {
                    sendEquipSetupPacket("nVBWMode", "0", null);
                } else {
				    strCmd = "INTERference:VBW:MODE Auto";
					val = "Auto";
                    sendEquip5GPacket("nVBWMode", strCmd, 2, null);

				    strCmd = "SPECtrum:VBW:MODE Auto";
                    sendEquip5GPacket("nVBWMode", strCmd, 2, null);
					
                    updateSpectrumValue(STR_VBWMODE, val);
                }
            } else {
                Log.d("SpectrumControl", "set BW Value = " + mRBW + " / " + val);
                if (mTargetType.equals("CA4G")) {
                    // VBW may not exceed RBW; with mRBW "100000" and val "300000" a toast is shown
                    // and the method returns before sending or flipping. Non-numeric text throws
                    // NumberFormatException.
                    if (Integer.parseInt(mRBW) < Integer.parseInt(val)) {
                        Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } else {
                    // Other targets compare as floats, so decimal rate strings are accepted here.
                    if (Float.parseFloat(mRBW) < Float.parseFloat(val)) {
                        Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }

                if (mTargetType.equals("CA4G")) {
                    sendEquipSetupPacket("nVBW", val, "Hz");
                } else {
				    String strValue = getBWValue(val);

				    strCmd = "INTERference:VBW " + strValue;
                    sendEquip5GPacket("nVBW", strCmd, 2, null);

				    strCmd = "SPECtrum:VBW " + strValue;
                    sendEquip5GPacket("nVBW", strCmd, 2, null);

					strValue = "Manual";

                    updateSpectrumValue(STR_VBWMODE, strValue);
                    updateSpectrumValue(STR_VBW, val);
                }
            }
		}

		btmFlipper.setDisplayedChild(4);
    }

    /**
     * Any value other than 0 or 1 sends nothing in setBWValue, but the flipper is still switched.
     */
    public int mBWValue = 0;
    /**
     * Per-trace marker flags indexed by trace number.
     */
    public int[] isMarkerOnGraph;

    public void setPeakActivedTrace(int num){
        if(isMarkerOnGraph[num] == 1){
        }
    }

    /**
     * Updates the switch icon, the edit area, the button look and whether it can be clicked. It
     * records the flag for the current mode through setLimitline_enable and tells mService, then
     * refreshes the chart once after either branch.
     */
    public void setLimitLineOnOff(boolean isChecked) {
        if(!isChecked)
        {
            // off
            iv_limit_switch.setImageResource(btnlimit_OFF);
            rl_limit_edit.setVisibility(View.INVISIBLE);
            rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_inactive);
            // Color.parseColor reads #AARRGGBB, so the 0x30 alpha dims the dBm label while the
            // line is off.
            tv_limit_dbm.setTextColor(Color.parseColor("#30FFFFFF"));
            tv_limit_value.setVisibility(View.INVISIBLE);
            setLimitline_enable(false);
            mService.setIsLimitLine(false);
            // The edit button stops taking clicks so the limit cannot be changed while the line is
            // off.
            rl_limit_edit_btn.setClickable(false);
        }
        else
        {
            // on
            iv_limit_switch.setImageResource(btnlimit_ON);
            rl_limit_edit.setVisibility(View.VISIBLE);
            rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_up);
            tv_limit_dbm.setTextColor(Color.parseColor("#FFFFFFFF"));
            tv_limit_value.setVisibility(View.VISIBLE);

            // The shown value is the limit of the active mode, which setRefreshLimitLine or
            // setLimitlineValue set beforehand.
            tv_limit_value.setText(String.valueOf(mPowerLimit_current));
            setLimitline_enable(true);
            mService.setIsLimitLine(true);
            rl_limit_edit_btn.setClickable(true);
        }
        mService.refreshChart();
    }

    /**
     * Call after mMeasureMode changes: copies the stored limit and flag of the new mode into the
     * current fields and pushes both to mService. It does not refresh the chart. For a mode
     * outside 0..2 it pushes the current values unchanged.
     */
    public void setRefreshLimitLine() {
        Log.d("SpectrumControl", "setRefreshLimitLine mMeasureMode = " + mMeasureMode);
        try {
            switch (mMeasureMode) {
                case 0: // rssi
                    mPowerLimit_current = mPowerLimit_rssi;
                    isPowerLimit_line_current = isPowerLimit_line_rssi;
                    break;
                case 1: // chp
                    mPowerLimit_current = mPowerLimit_chp;
                    isPowerLimit_line_current = isPowerLimit_line_chp;
                    break;
                case 2: // peak
                    mPowerLimit_current = mPowerLimit_peak;
                    isPowerLimit_line_current = isPowerLimit_line_peak;
                    break;
            }

            mService.setLimitline(mPowerLimit_current);
            mService.setIsLimitLine(isPowerLimit_line_current);
        } catch (Exception e) {
            // Any exception, for example a null mService, is swallowed here and nothing is logged.
            e.getStackTrace();
        }
    }

	/**
     * @method name : setLimitlineValue
     * @function : update power limit value when it changes
     * @param nValue - current measure limit value
     */
	public void setLimitlineValue(int nValue){
        // Only memory is updated here; mService learns the value when setRefreshLimitLine pushes
        // it.
        switch (mMeasureMode){
            case 0: // rssi
                mPowerLimit_rssi = nValue;
                break;
            case 1: // chp
                mPowerLimit_chp = nValue;
                break;
            case 2: // peak
                mPowerLimit_peak = nValue;
                break;
        }
        // The current value is updated even when the mode matches no case.
        mPowerLimit_current = nValue;
        Log.d("SpectrumControl", "setLimitlineValue mMeasureMode = " + mMeasureMode
                + " / enable = " + mPowerLimit_current);
    }
	/**
     * @method name : setLimitline_enable
     * @function : update limit line on/off state of the current measure mode
     * @param bValue - whether the limit line is enabled
     */
	public void setLimitline_enable(boolean bValue) {
        // As with the limit value, only fields change here; setLimitLineOnOff tells mService
        // separately.
        switch (mMeasureMode) {
            case 0: // rssi
                isPowerLimit_line_rssi = bValue;
                break;
            case 1: // chp
                isPowerLimit_line_chp = bValue;
                break;
            case 2: // peak
                isPowerLimit_line_peak = bValue;
                break;
        }
        isPowerLimit_line_current = bValue;
        Log.d("SpectrumControl", "setLimitline_enable mMeasureMode = " + mMeasureMode
                + " / enable = " + isPowerLimit_line_current);
    }
    /**
     * Toggles the lock with text commands whatever the target type. It shares isSetHold with
     * setSpectrumHold, so a lock followed by setSpectrumHold takes the release branch.
     */
    public void setScreenlock() {
        if (!isSetHold) {
            strCmd = "SYSTem:TOUCh:LOCK";
            sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
            isSetHold = true;
            isHold = true;
            tv_spectrumhold.setVisibility(View.VISIBLE);
        } else {

            strCmd = "SYSTem:TOUCh:UNLOck";
            sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
            isSetHold = false;
            isHold = false;
            tv_spectrumhold.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles on isSetHold. For CA4G, "0" requests hold and "1" releases it. With min or max
     * graphs enabled, holdtimer(false) runs on hold and holdtimer(true) on release. Only the hold
     * branch shows those graphs and refreshes the chart.
     */
    public void setSpectrumHold() {

        Log.d("SpectrumControl", "onClick - spectrum hold : " + isSetHold);
        if (!isSetHold) {
            mService.setSpectrumHold(true);
            // send hold command
            if (mTargetType.equals("CA4G")) {
                sendEquipSetupPacket("nGlobalHold", "0", null);
            } else {
                strCmd = "INTERference:SWEEp:HOLD On";
                sendEquip5GPacket("nGlobalHold", strCmd, 2, null);

				strCmd = "SPECtrum:SWEEp:HOLD On";
                sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
            }


            isSetHold = true;
            isHold = true;
            tv_spectrumhold.setVisibility(View.VISIBLE);

            // Without min or max graphs there is no timer call and no chart refresh.
            if (mMin_graph || mMax_graph) {
                holdtimer(false);

                if (mMin_graph) {
                    mService.setMin_graph_show(true);
                }
                if (mMax_graph) {
                    mService.setMax_graph_show(true);
                }
                mService.refreshChart();
            }
        } else {
            mService.setSpectrumHold(false);
            if (mTargetType.equals("CA4G")) {
                sendEquipSetupPacket("nGlobalHold", "1", null);
            } else {
                strCmd = "INTERference:SWEEp:HOLD Off";
                sendEquip5GPacket("nGlobalHold", strCmd, 2, null);

				strCmd = "SPECtrum:SWEEp:HOLD Off";
                sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
            }


            isSetHold = false;
            isHold = false;
            tv_spectrumhold.setVisibility(View.GONE);

            if (mMin_graph || mMax_graph) {
                holdtimer(true);
            }
        }
    }
    /**
     * Runs after the centre or span changes. It converts the stored tracking frequency into a new
     * position, recentres and resizes the measure band if that position leaves the usable range,
     * and rebuilds the frequency from the position. Finally it pushes mode, position and bandwidth
     * to mService and calls moveTrackingPosition.
     */
    public void resetTrackingPositionByFreqMove() {
        Log.d("SpectrumControl", "resetTrackingPositionByFreqMove");
        Log.d("SpectrumControl", "tracking ------------------------------------------");
        Log.d("SpectrumControl", "tracking mTrackingPos = "
                + mTrackingPos + " / mTrackingPosFreq = " + mTrackingPosFreq);

        // Computed from the old position; this half-width is what the edge checks below use.
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        long nCal = 0;
        boolean needToReset = false;

        // zero span: nothing to track
        if ( mSpan.contains(".") ) {
            if ( Double.parseDouble(mSpan) == 0 ) {
                Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
                return;
            }
        } else {
            if ( Long.parseLong(mSpan) == 0 ) {
                Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
                return;
            }
        }

        // mCenterFreq must be integer text and mTrackingPosFreq numeric, or these parses throw.
        long nCenterFreq = Long.parseLong(mCenterFreq);
        Double fValue = Double.parseDouble(mTrackingPosFreq);

        String mSpan_new = mSpan;

        // Span text is normalised to an integer count: CA5G strings of up to four characters are
        // read as millions, so "20" becomes "20000000", while longer strings are used as they
        // stand.
        if (mTargetType.equals("CA5G")) {
            if ( mTDD_isGatedSweepOn ) { // TDD
                mSpan_new = mTDD_Span;
                long nVal = 0;
                Log.d("SpectrumControl", "Tracking span mTDD_Span = " + mTDD_Span );

                if ( mSpan_new.contains(".") ) {
                    double fVal = Double.parseDouble( mTDD_Span );

                    if(mTDD_Span.length() > 4) {
                        nVal = (long)fVal * 1L;
                    }else{
                        nVal = (long)fVal * 1000000L;
                    }
                    mSpan_new = String.valueOf(nVal);

                }else {
                    nVal = Long.parseLong(mTDD_Span);

                    if(mTDD_Span.length() > 4) {
                        nVal = nVal * 1L;
                    }else{
                        nVal = nVal * 1000000L;
                    }
                    mSpan_new = String.valueOf(nVal);
                }
            } else {
                if ( mSpan.length() > 4 ) {
                    mSpan_new = mSpan;
                } else {
                    mSpan_new = String.valueOf((long) (Double.parseDouble(mSpan) * 1000000L));
                }


            }
        } else {
            // Other targets take an integer span and replace the last two digits with "00" when it
            // is above 100, so "1234567" becomes "1234500".
            mSpan_new = mSpan;
            long nSpan = Long.parseLong(mSpan_new);
            if (nSpan > 100) {
                mSpan_new = mSpan.substring(0, mSpan.length() - 2);
                mSpan_new += "00";
            }
        }


        Log.d("SpectrumControl", "Tracking span mSpan_new = " + mSpan_new
                + " / center = " + nCenterFreq);

        long nSpan = Long.parseLong(mSpan_new);
        // Frequency per position; a 20000000 span gives 40000.
        long nStep = nSpan / 500;

        // The offset from centre is divided by the step and applied around 250. With centre
        // 1000000000, tracking 1000400000 and step 40000, nCal is 10 and the position is 260. With
        // a zero step nCal stays the raw difference.
        if (fValue > nCenterFreq) {
            nCal = fValue.longValue() - nCenterFreq;
            Log.d("SpectrumControl", "tracking nCal = " + nCal);
            Log.d("SpectrumControl", "tracking nStep = " + nStep);
            if (!(nCal == 0 || nStep == 0))
                nCal = nCal / nStep;
            mTrackingPos = 250 + (int) (nCal);
        } else {
            nCal = nCenterFreq - fValue.longValue();
            Log.d("SpectrumControl", "tracking nCal = " + nCal);
            Log.d("SpectrumControl", "tracking nStep = " + nStep);
            if (!(nCal == 0 || nStep == 0))
                nCal = nCal / nStep;
            mTrackingPos = 250 - (int) (nCal);
        }

        Log.d("SpectrumControl", " RE> Tracking mTrackingPos = " + mTrackingPos
                + " / trackingfreq = " + mTrackingPosFreq + " / " + nCal);

        // Positions above 500 are snapped to 250 before the checks below, so in mode 0 only a
        // negative position triggers a reset.
        if (mTrackingPos > 500) {
            mTrackingPos = 250;
        }

        Log.d("SpectrumControl", " RE> resetTrackingPositionByFreqMove");
        Log.d("SpectrumControl", " RE> mTrackingPos = " + mTrackingPos
                + " / trackingfreq = " + mTrackingPosFreq);

        Log.d("SpectrumControl", " RE> tracking mMeasureBW_banCnt = " + mMeasureBW_banCnt);

        // In modes above 0 the band must fit inside the scale; position 20 with a half-width of 30
        // gives -10 and forces a reset.
        if (mTargetType.equals("CA4G")) {
            if (mMeasureMode > 0) {
                if ((mTrackingPos - mMeasureBW_banCnt) < 0 || (mTrackingPos + mMeasureBW_banCnt) > 500) {
                    needToReset = true;
                }
            } else {
                if (mTrackingPos < 0 || mTrackingPos > 500) {
                    needToReset = true;
                }
            }
        } else {
            if (mMeasureMode > 0) {
                if ((mTrackingPos - mMeasureBW_banCnt) < 0 || (mTrackingPos + mMeasureBW_banCnt) > 500) {
                    needToReset = true;
                }
            } else {
                if (mTrackingPos < 0 || mTrackingPos > 500) {
                    needToReset = true;
                }
            }
        }

        Log.d("SpectrumControl", " RE> mTrackingPos needToReset = " + needToReset
                + " / RE> tracking mMeasureBW_banCnt 1 = " + mTrackingPosFreq );

        // CA4G rebuilds the frequency as start plus (mSpan/500) times position, using the raw
        // span. Other targets use centre minus step times (250 - position) with the normalised
        // span, so position 260 with step 40000 gives centre + 400000.
        long freq;
        if (mTargetType.equals("CA4G")) {
            freq = Long.parseLong(mStartFreq);
            freq += ((Long.parseLong(mSpan) / 500) * mTrackingPos);
            mTrackingPosFreq = String.valueOf(freq);
        } else {
            Log.d("SpectrumControl", " RE> mTrackingPos mSpan_new = " + mSpan_new
                    + " / mTrackingPos = " + mTrackingPos );
            int nPos = 250 - mTrackingPos;
            freq = Long.parseLong(mCenterFreq) - ((Long.parseLong(mSpan_new) / 500) * nPos);
            Log.d("SpectrumControl", " RE> mTrackingPos mCenterFreq = " + mCenterFreq
                    + " / mSpan_new = " + mSpan_new + " / nPos = " + nPos + " _/ mTrackingPosFreq 2 = " + freq );

            mTrackingPosFreq = String.valueOf(freq);
            tv_measure_tracking_value.setText( EagleeyeUtils.convertToStringRepresentation(
                    Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        }

        // Both paths leave the rebuilt frequency here, even when a reset follows.
        mTrackingPosFreq = String.valueOf(freq);

        Log.d("SpectrumControl", " RE> mTrackingPos needToReset = " + needToReset
                + " / mTrackingPosFreq 3 = " + mTrackingPosFreq);

        Log.d("SpectrumControl", " RE> needToReset = " + needToReset);

        // A reset recentres tracking and sets the measure bandwidth to a tenth of the span.
        // Integer division happens before the float assignment, and the result has a floor of
        // 1000, so a 5000 span gives 1000. The half-width and all three labels are then refreshed
        // for position 250.
        if (needToReset == true) {
            mTrackingPos = 250;
            mTrackingPosFreq = mCenterFreq;
            if (mTargetType.equals("CA4G")) {
                mMeasureBW = Long.parseLong(mSpan) / 10;
            } else {

				if ( mTDD_isGatedSweepOn ) {
					long nVal = Long.parseLong(mSpan_new);
					mMeasureBW = nVal / 10;

				} else {
					long nVal = Long.parseLong(mSpan_new);
					mMeasureBW = nVal / 10;

				}
            }

            Log.d("SpectrumControl", " RE> tracking needToReset mSpan_new = " + mSpan_new + " / mMeasureBW = " + mMeasureBW);

            if (mMeasureBW < 1000)
                mMeasureBW = 1000;

            Log.d("SpectrumControl", " RE> tracking needToReset / mMeasureBW = " + mMeasureBW);

            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

            tv_measure_bw_value.setText(
                    EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));

            // channel power integrated bandwidth
            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw)
                    + ": " + EagleeyeUtils.convertToStringRepresentation(
                            Double.parseDouble(String.valueOf(mMeasureBW)), true));

            tv_measure_tracking_value.setText(
                    EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        }

        Log.d("SpectrumControl", " RE> tracking mMeasureBW = " + mMeasureBW );

        // The mode and position are pushed first, then the bandwidth, and moveTrackingPosition
        // runs last with the final values.
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mService.setChbw((float) mMeasureBW);
        moveTrackingPosition();
    }

}
