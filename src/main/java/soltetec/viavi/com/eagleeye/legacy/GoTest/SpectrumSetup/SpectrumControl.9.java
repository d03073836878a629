package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity that turns spectrum control choices into equipment commands and keeps the chart service
 * in step. Setup packets go to CA4G targets; text commands go to all other target types.
 */
public class SpectrumControl extends AppCompatActivity {

    private String strCmd;
    String STR_RBW;
    String STR_VBW;
    String STR_RBWMODE;
    String STR_VBWMODE;

    private ViewFlipper btmFlipper;
    public int mBWValue;

    private boolean m_isTAGSModeOn;
    private String mTAGSMode;

    public int btnlimit_OFF;
    public int btnlimit_ON;

    TextView tv_measure_bw_value;
    TextView tv_measure_tracking_value;
    TextView tv_specCtl_chp_bw;
    TextView tv_spectrumhold;
    TextView tv_limit_dbm;
    TextView tv_limit_value;
    ImageView iv_limit_switch;
    RelativeLayout rl_limit_edit;
    RelativeLayout rl_limit_edit_btn;

    private ChartService_spectrum_control mService;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;

    /**
     * Selects the stored power limit slot: 0 is RSSI, 1 is channel power, 2 is peak. Other values
     * match no slot.
     */
    private int mMeasureMode = 0;

    private float mMeasureBW = 1.0f;
    private float mMeasureBW_banCnt = 1.0f;

    private boolean isPowerLimit_line_current = true;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;

    public int[] isMarkerOnGraph;

    private int mTrackingPos = 250; //full : 0~ 250 ~ 500
    private String mTrackingPosFreq = "";

    private boolean mMin_graph = false;
    private boolean mMax_graph = false;

    /**
     * Frequencies are decimal strings in Hz. For CA5G a span of four characters or fewer is read
     * as MHz by the tracking code.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mSpan = "1000000";
    private String mRBW = "100000";

    private boolean isHold = false;
    private boolean isSetHold = false;

    private String mTargetType = "CA4G";
    private String mTDD_Span;
    private boolean mTDD_isGatedSweepOn;
    private boolean[] m_BTAGS_LTE_TDDUpdate; // 2 : LTE_Bandwidth
    private boolean m_bRANTAGSEnable;

    public void setBWValue(String value) {
        // 0 sets RBW and 1 sets VBW; any other value only switches the flipper page.
        switch (mBWValue) {
            case 0: // RBW
                Log.d("SpectrumControl", "rbw m_isTAGSModeOn " + m_isTAGSModeOn + " / " + mTAGSMode + " / " + mBWValue);

                if (value.equals("auto")) {
                    if (mTargetType.equals("CA4G")) {
                        // For CA4G, "auto" is sent as mode "0", and the displayed values are not
                        // updated here.
                        sendEquipSetupPacket("nRBWMode", "0", null);
                    } else {
                        if (m_isTAGSModeOn) {
                            if (!m_bRANTAGSEnable) {
                                strCmd = "TAGS:RBW:MODE Auto";
                            } else {
                                strCmd = "RAN:RBW:MODE Auto";
                            }
                            sendEquip5GPacket("nRBWMode", strCmd, 2, null);
                        } else {
                            // Outside TAGS both the interference and spectrum measurements get the
                            // same setting, so switching between them keeps the bandwidth.
                            strCmd = "INTERference:RBW:MODE Auto";
                            sendEquip5GPacket("nRBWMode", strCmd, 2, null);
                            strCmd = "SPECtrum:RBW:MODE Auto";
                            sendEquip5GPacket("nRBWMode", strCmd, 2, null);
                        }

                        updateSpectrumValue(STR_RBWMODE, "Auto");
                    }

                } else {
                    if (mTargetType.equals("CA4G")) {
                        sendEquipSetupPacket("nRBW", value, "Hz");
                    } else {
                        String strTemp = getBWValue(value);
                        if (m_isTAGSModeOn) {
                            if (!m_bRANTAGSEnable) {
                                strCmd = "TAGS:RBW " + strTemp;
                            } else {
                                strCmd = "RAN:RBW " + strTemp;
                            }
                            sendEquip5GPacket("nRBW", strCmd, 2, null);
                        } else {
                            strCmd = "INTERference:RBW " + strTemp;
                            sendEquip5GPacket("nRBW", strCmd, 2, null);

                            strCmd = "SPECtrum:RBW " + strTemp;
                            sendEquip5GPacket("nRBW", strCmd, 2, null);
                        }

                        updateSpectrumValue(STR_RBWMODE, "Manual");
                        updateSpectrumValue(STR_RBW, value);
                    }

                }
                break;
            case 1: // VBW

                if (value.equals("auto")) {
                    if (mTargetType.equals("CA4G")) {
                        sendEquipSetupPacket("nVBWMode", "0", null);
                    } else {
                        strCmd = "INTERference:VBW:MODE Auto";
                        sendEquip5GPacket("nVBWMode", strCmd, 2, null);
                        strCmd = "SPECtrum:VBW:MODE Auto";
                        sendEquip5GPacket("nVBWMode", strCmd, 2, null);
                        updateSpectrumValue(STR_VBWMODE, "Auto");
                    }
                } else {
                    Log.d("SpectrumControl", "set BW Value = " + mRBW + " / " + value);
                    // VBW must not exceed RBW
                    if (mTargetType.equals("CA4G")) {
                        // Equal values pass. The check uses mRBW, not the displayed RBW. CA4G
                        // values are integers, so Integer.parseInt throws on a decimal string.
                        if (Integer.parseInt(mRBW) < Integer.parseInt(value)) {
                            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT).show();
                            // Returning here skips the page change below, so the user stays on the
                            // input page.
                            return;
                        }
                    } else {
                        if (Float.parseFloat(mRBW) < Float.parseFloat(value)) {
                            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (mTargetType.equals("CA4G")) {
                        sendEquipSetupPacket("nVBW", value, "Hz");
                    } else {
                        String strTemp = getBWValue(value);
                        strCmd = "INTERference:VBW " + strTemp;
                        sendEquip5GPacket("nVBW", strCmd, 2, null);

                        strCmd = "SPECtrum:VBW " + strTemp;
                        sendEquip5GPacket("nVBW", strCmd, 2, null);

                        updateSpectrumValue(STR_VBWMODE, "Manual");
                        updateSpectrumValue(STR_VBW, value);
                    }
                }
                break;
        }

        // Runs only when the value was accepted.
        btmFlipper.setDisplayedChild(4);

    }

    public void setTAGS_BWValue(String value) {
        // Only RBW is handled; any other mBWValue just switches the page.
        switch (mBWValue) {
            case 0: // RBW

                String strTemp = getBWValue(value);
                if (!m_bRANTAGSEnable) {
                    strCmd = "TAGS:RBW " + strTemp;
                } else {
                    strCmd = "RAN:RBW " + strTemp;
                }
                sendEquip5GPacket("nRBW", strCmd, 2, null);

                updateSpectrumValue(STR_RBWMODE, "Manual");
                updateSpectrumValue(STR_RBW, value);

                break;
        }

        btmFlipper.setDisplayedChild(4);

    }

    public void setTAGS_LTEBandwidthValue(int value) {
        String strTemp = getTAGS_LTEBandwidth(value);
        if (!m_bRANTAGSEnable) {
            strCmd = "TAGS:LTE:BANDwidth " + strTemp;
        } else {
            strCmd = "RAN:LTE:BANDwidth " + strTemp;
        }
        Log.d("SpectrumControl", "setTAGS_LTEBandwidthValue cmd = " + strCmd);

        sendEquip5GPacket("nRBW", strCmd, 2, null);
        // Marks the LTE bandwidth slot as changed.
        m_BTAGS_LTE_TDDUpdate[2] = true;

        btmFlipper.setDisplayedChild(16);
    }


    public void setPeakActivedTrace(int index) {
        int value = isMarkerOnGraph[index];
    }

    public void setLimitLineOnOff(boolean on) {
        if(!on) {
            iv_limit_switch.setImageResource(btnlimit_OFF);
            rl_limit_edit.setVisibility(View.INVISIBLE);
            rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_inactive);
            tv_limit_dbm.setTextColor(Color.parseColor("#30FFFFFF"));
            tv_limit_value.setVisibility(View.INVISIBLE);
            // Saves the flag for the current measure mode first, so setRefreshLimitLine restores
            // it after a mode change.
            setLimitline_enable(false);
            mService.setIsLimitLine(false);

            // The edit button is not clickable while the limit line is off.
            rl_limit_edit_btn.setClickable(false);
        } else {
            iv_limit_switch.setImageResource(btnlimit_ON);
            rl_limit_edit.setVisibility(View.VISIBLE);
            rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_up);
            tv_limit_dbm.setTextColor(Color.WHITE);
            tv_limit_value.setVisibility(View.VISIBLE);
            tv_limit_value.setText(String.valueOf(mPowerLimit_current));

            setLimitline_enable(true);
            mService.setIsLimitLine(true);
            rl_limit_edit_btn.setClickable(true);
        }

        mService.refreshChart();
    }

    public void setRefreshLimitLine() {
        Log.d("SpectrumControl", "setRefreshLimitLine mMeasureMode = " + mMeasureMode);
        try {
            int nNum = mMeasureMode;
            // Copies the saved limit and on/off flag for the active mode into the current values.
            // An unknown mode keeps the current values but still pushes them to the chart.
            switch (nNum) {
                case 0:
                    mPowerLimit_current = mPowerLimit_rssi;
                    isPowerLimit_line_current = isPowerLimit_line_rssi;
                    break;
                case 1:
                    mPowerLimit_current = mPowerLimit_chp;
                    isPowerLimit_line_current = isPowerLimit_line_chp;
                    break;
                case 2:
                    mPowerLimit_current = mPowerLimit_peak;
                    isPowerLimit_line_current = isPowerLimit_line_peak;
                    break;
            }
            mService.setLimitline(mPowerLimit_current);
            mService.setIsLimitLine(isPowerLimit_line_current);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void setLimitlineValue(int enable) {
        switch (mMeasureMode) {
            case 0:
                mPowerLimit_rssi = enable;
                break;
            case 1:
                mPowerLimit_chp = enable;
                break;
            case 2:
                mPowerLimit_peak = enable;
                break;
        }
        // The value is stored for the active mode and also becomes current immediately.
        mPowerLimit_current = enable;

        Log.d("SpectrumControl", "setLimitlineValue mMeasureMode = " + mMeasureMode + " / enable = " + mPowerLimit_current);
    }

    public void setLimitline_enable(boolean enable) {
        switch (mMeasureMode) {
            case 0:
                isPowerLimit_line_rssi = enable;
                break;
            case 1:
                isPowerLimit_line_chp = enable;
                break;
            case 2:
                isPowerLimit_line_peak = enable;
                break;
        }
        isPowerLimit_line_current = enable;

        Log.d("SpectrumControl", "setLimitline_enable mMeasureMode = " + mMeasureMode + " / enable = " + isPowerLimit_line_current);
    }

    public void setScreenlock() {

        // Shares isSetHold with setSpectrumHold, so a lock and a sweep hold toggle the same state.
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

    public void setSpectrumHold() {
        Log.d("SpectrumControl", "onClick - spectrum hold : " + isSetHold);

        if (!isSetHold) {
            mService.setSpectrumHold(true);
            if (mTargetType.equals("CA4G")) {
                // For CA4G, "0" turns hold on and "1" turns it off.
                sendEquipSetupPacket("nGlobalHold", "0", null);
            } else {
                if (m_isTAGSModeOn) {
                    if (!m_bRANTAGSEnable) {
                        strCmd = "TAGS:SWEEp:HOLD On";
                    } else {
                        strCmd = "RAN:SWEEp:HOLD On";
                    }
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                } else {
                    strCmd = "INTERference:SWEEp:HOLD On";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                    strCmd = "SPECtrum:SWEEp:HOLD On";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                }
            }
            isSetHold = true;
            isHold = true;
            tv_spectrumhold.setVisibility(View.VISIBLE);
            // Min and max traces are shown only while held, and only when they are enabled.
            if(mMin_graph || mMax_graph) {
                holdtimer(false);
                if(mMin_graph) mService.setMin_graph_show(true);
                if(mMax_graph) mService.setMax_graph_show(true);
                mService.refreshChart();
            }
        } else {
            mService.setSpectrumHold(false);
            if (mTargetType.equals("CA4G")) {
                sendEquipSetupPacket("nGlobalHold", "1", null);
            } else {
                if (m_isTAGSModeOn) {
                    if (!m_bRANTAGSEnable) {
                        strCmd = "TAGS:SWEEp:HOLD Off";
                    } else {
                        strCmd = "RAN:SWEEp:HOLD Off";
                    }
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                } else {
                    strCmd = "INTERference:SWEEp:HOLD Off";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                    strCmd = "SPECtrum:SWEEp:HOLD Off";
                    sendEquip5GPacket("nGlobalHold", strCmd, 2, null);
                }
            }
            isSetHold = false;
            isHold = false;

            tv_spectrumhold.setVisibility(View.GONE);
            // holdtimer is called only when a min or max graph is active.
            if(mMin_graph || mMax_graph) holdtimer(true);
        }

    }

    /**
     * Maps mTrackingPosFreq onto the 500-point trace (center 250) after the center or span
     * changes. If the band no longer fits, it falls back to the center.
     */
    public void resetTrackingPositionByFreqMove() {
        Log.d("SpectrumControl", "resetTrackingPositionByFreqMove");
        long nCal = 0;
        long nStep = 0;

        Log.d("SpectrumControl", "tracking ------------------------------------------");
        Log.d("SpectrumControl", "tracking mTrackingPos = " + mTrackingPos + " / mTrackingPosFreq = " + mTrackingPosFreq);
        Log.d("SpectrumControl", "#mTrackingPos mCenter = " + mCenterFreq + " / mSpan = " + mSpan + " / StartFreq = " + mStartFreq);

        // Computed before the zero-span check, so it changes even when the method returns early.
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

        // Zero span would make the step below zero, so the method stops before any division.
        if (mSpan.contains(".")) {
            if (Double.parseDouble(mSpan) == 0) {
                Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
                return;
            }
        } else {
            if (Long.parseLong(mSpan) == 0) {
                Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
                return;
            }
        }

        long nCenter = Long.parseLong(mCenterFreq);
        // mTrackingPosFreq must already hold a number; Double.parseDouble throws otherwise.
        Double nTrackingPos = Double.parseDouble(mTrackingPosFreq);

        String mSpan_new = "";

        if (mTargetType.equals("CA5G")) {
            if (mTDD_isGatedSweepOn) {
                mSpan_new = mTDD_Span;
                Log.d("SpectrumControl", "Tracking span mTDD_Span = " + mTDD_Span);

                // short span strings are in MHz
                if (mSpan_new.contains(".")) {
                    double trSpan = Double.parseDouble(mSpan_new);
                    // More than four characters is taken as Hz; shorter strings are MHz. For
                    // example, "20" becomes 20000000.
                    if(mTDD_Span.length() > 4) {
                        mSpan_new = String.valueOf((long) trSpan * 1);
                    } else {
                        mSpan_new = String.valueOf((long) trSpan * 1000000);
                    }
                } else {
                    long trSpan = Long.parseLong(mSpan_new);
                    if(mTDD_Span.length() > 4) {
                        mSpan_new = String.valueOf(trSpan * 1);
                    } else {
                        mSpan_new = String.valueOf(trSpan * 1000000);
                    }
                }
            } else {
                if(mSpan.length() > 4) {
                    mSpan_new = mSpan;
                } else {
                    mSpan_new = String.valueOf(Long.parseLong(mSpan) * 1000000);
                }
            }
        } else {
            mSpan_new = mSpan;

            // Spans over 100 have their last two digits replaced with "00", rounding down to 100
            // Hz. For example, "1000050" becomes "1000000".
            if (Long.parseLong(mSpan_new) > 100) {
                mSpan_new = mSpan_new.substring(0, mSpan.length() - 2);
                mSpan_new += "00";
            }
        }
        Log.d("SpectrumControl", "Tracking span mSpan_new = " + mSpan_new + " / center = " + nCenter);
        // Hz per trace point. For example, a 1000000 Hz span gives a step of 2000.
        nStep = Long.parseLong(mSpan_new) / 500;

        boolean needToReset = false;
        // Example: center 100000000, tracking 100100000, step 2000. The offset is 100000 / 2000 =
        // 50, so the position is 300.
        if (nTrackingPos > nCenter) {
            nCal = nTrackingPos.longValue() - nCenter;

            Log.d("SpectrumControl", "tracking nCal = " + nCal);
            Log.d("SpectrumControl", "tracking nStep = " + nStep);

            if (nCal != 0) {
                // The step is 0 when the span is under 500 Hz; then the raw Hz offset is used as
                // the point count.
                if (nStep != 0) {
                    nCal = nCal / nStep;
                }
            }
            mTrackingPos = 250 + (int) (nCal);
        } else {
            nCal = nCenter - nTrackingPos.longValue();

            Log.d("SpectrumControl", "tracking nCal = " + nCal);
            Log.d("SpectrumControl", "tracking nStep = " + nStep);

            if (nCal != 0) {
                if (nStep != 0) {
                    nCal = nCal / nStep;
                }

            }
            mTrackingPos = 250 - (int) (nCal);
        }
        Log.d("SpectrumControl", " RE> Tracking mTrackingPos = " + mTrackingPos + " / trackingfreq = " + mTrackingPosFreq + " / " + nCal);
        // Only overflow past 500 is pulled back here; negative positions are caught by
        // needToReset.
        if (mTrackingPos > 500)
            mTrackingPos = 250;

        Log.d("SpectrumControl", " RE> resetTrackingPositionByFreqMove");
        Log.d("SpectrumControl", " RE> mTrackingPos = " + mTrackingPos + " / trackingfreq = " + mTrackingPosFreq);
        Log.d("SpectrumControl", " RE> tracking mMeasureBW_banCnt = " + mMeasureBW_banCnt);

        if(mTargetType.equals("CA4G")) {
            // In channel power and peak modes, the band of mMeasureBW_banCnt points on each side
            // must fit within 0..500. In RSSI mode only the point itself must fit.
            needToReset = (mMeasureMode > 0) ?
                    (mTrackingPos - mMeasureBW_banCnt >= 0 && mTrackingPos + mMeasureBW_banCnt <= 500) ? false : true
                    :
                    (mTrackingPos >= 0 && mTrackingPos <= 500) ? false : true;
        } else {
            needToReset = (mMeasureMode > 0) ?
                    (mTrackingPos - mMeasureBW_banCnt >= 0 && mTrackingPos + mMeasureBW_banCnt <= 500) ? false : true
                    :
                    (mTrackingPos >= 0 && mTrackingPos <= 500) ? false : true;
        }

        Log.d("SpectrumControl", " RE> mTrackingPos needToReset = " + needToReset + " / RE> tracking mMeasureBW_banCnt 1 = " + mTrackingPosFreq);

        long nPos = 0;

        if(!mTargetType.equals("CA4G")) {
            Log.d("SpectrumControl", " RE> mTrackingPos mSpan_new = " + mSpan_new + " / mTrackingPos = " + mTrackingPos);

            // Converts the position back to a frequency around the center. For example, position
            // 300 gives offset -50, and with step 2000 the result is center + 100000.
            int nOffset = 250 - mTrackingPos;
            nPos = Long.parseLong(mCenterFreq) - ((Long.parseLong(mSpan_new) / 500) * nOffset);

            Log.d("SpectrumControl", " RE> mTrackingPos mCenterFreq = " + mCenterFreq + " / mSpan_new = " + mSpan_new + " / nPos = " + nOffset + " _/ mTrackingPosFreq 2 = " + nPos);

            mTrackingPosFreq = String.valueOf(nPos);

            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));

        } else {
            // CA4G counts from the start frequency: start + step * position.
            nPos = Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan) / 500) * mTrackingPos);
        }

        // The rounded frequency replaces the tracked one, so repeated calls do not drift.
        mTrackingPosFreq = String.valueOf(nPos);
        Log.d("SpectrumControl", " RE> mTrackingPos needToReset = " + needToReset + " / mTrackingPosFreq 3 = " + mTrackingPosFreq);

        Log.d("SpectrumControl", " RE> needToReset = " + needToReset);
        if (needToReset) {

            mTrackingPos = 250;
            mTrackingPosFreq = mCenterFreq;
            if(mTargetType.equals("CA4G")) {
                // The reset width is a tenth of the span. For example, span 1000000 gives 100000.
                mMeasureBW = Long.parseLong(mSpan) / 10;
            } else {
                if (mTDD_isGatedSweepOn)
                    mMeasureBW = Long.parseLong(mSpan_new) / 10;
                else
                    mMeasureBW = Long.parseLong(mSpan_new) / 10;
            }
            Log.d("SpectrumControl", " RE> tracking needToReset mSpan_new = " + mSpan_new + " / mMeasureBW = " + mMeasureBW);
            // Floor of 1000 Hz. For example, span 5000 would give 500, which is raised to 1000.
            if(mMeasureBW < 1000) {
                mMeasureBW = 1000;
            }
            Log.d("SpectrumControl", " RE> tracking needToReset / mMeasureBW = " + mMeasureBW);

            // Recomputed because the position and width have just changed.
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

            tv_measure_bw_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));

            tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": " + EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mMeasureBW)), true));

            tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));

        }

        Log.d("SpectrumControl", " RE> tracking mMeasureBW = " + mMeasureBW);
        // The service needs the mode and position, then the width, before moveTrackingPosition
        // runs.
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mService.setChbw(mMeasureBW);

        moveTrackingPosition();
    }

}
