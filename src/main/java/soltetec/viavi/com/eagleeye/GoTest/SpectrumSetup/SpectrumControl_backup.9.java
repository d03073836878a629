/*
 * Holds the state of a spectrum-analyzer control screen: two sensitivity presets (normal and
 * high), the sweep mode and the TDD gated-sweep settings, and mirrors each value in its image and
 * text views. InitDefaultSensitivityMode seeds both presets in the default SharedPreferences once.
 * refreshSensitivyMode_SP loads one preset into the mSensitivity_* string fields and redraws them.
 * The setters and updateSensitivityMode then edit single fields. setSensitivyMode sends the fields
 * to the equipment, and saveSenstivityMode_SP writes them back under the active preset's key
 * prefix. mTargetType picks the send path: "CA4G" uses setup packets, and any other value uses
 * text commands.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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
     * Assigned only by InitDefaultSensitivityMode; the other preference methods fetch their own
     * SharedPreferences instance.
     */
    SharedPreferences mSP;

    /**
     * Values 0, 1 and 2 are handled by moveTrackingPosition.
     */
    private int mMeasureMode = 0;
    /**
     * 0 is normal and 1 is fast, matching the sweep icons chosen in updateSweepMode.
     */
    private int mSweepMode = 0;

    /**
     * 0 selects the "normal_" preference keys and any other value selects the "high_" keys.
     */
    private int mSensitivityMode = 0;
    private int mTrackingPos = 250;
    /**
     * Parsed as an int when mTargetType is "CA4G" and as a float otherwise, so it must hold
     * numeric text of that kind.
     */
    private String mRBW = "100000";
    /**
     * "CA4G" selects the packet path. "CA5G" and "ONA" also get the sweep icon updated in
     * setSweepMode.
     */
    private String mTargetType = "CA4G";
    /**
     * 0 makes setSensitivityBWValue edit the RBW, 1 makes it edit the VBW, and other values change
     * neither.
     */
    public int mBWValue;

    private ChartService_spectrum_control mService;

    /**
     * Labels handed to updateSpectrumValue to name which displayed value changes.
     */
    String STR_SPAN, STR_ATTEN, STR_PREAMP, STR_RBW, STR_SWEEP;

    private String strCmd;

    /**
     * Preset values are kept as text. Span, RBW and attenuation must parse as doubles; the *Mode,
     * preamp and sweep fields hold "0" or "1".
     */
    private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Vbw;
    private String mSensitivity_Vbw_Mode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

    /**
     * Gate timings in milliseconds, as text that must parse as a double; delay and length are
     * truncated to two decimals when redrawn.
     */
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;

    /**
     * Set true for the LTE and WiMax standard signals and false for Custom by UpdateTddSetting.
     */
    private boolean mTDD_StdManual;
    private boolean mTDD_SeqPopEnabled;
    /**
     * 0 is LTE, 1 is WiMax and 2 is Custom, as mapped by getStdSingal.
     */
    private int mTDD_StdSignal;

    /**
     * While true, setSweepMode refuses to switch to fast sweep.
     */
    private boolean mTDD_isGatedSweepOn;

    private ViewFlipper btmFlipper;

    ImageView iv_sensitivity_mode_switch;
    ImageView iv_sensitivity_rbw_auto;
    ImageView iv_sensitivity_atten_switch;
    ImageView iv_sensitivity_sweep_switch;
    ImageView iv_sensitivity_preamp_switch;
    ImageView iv_sweep_switch;
    ImageView iv_tdd_switch;
    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_period_auto;

    RelativeLayout rl_specctrl_tdd_block;
    RelativeLayout rl_tdd_sequence;
    RelativeLayout rl_tdd_sequence_icon;

    TextView tv_sensitivity_span;
    TextView tv_sensitivity_rbw;
    TextView tv_sensitivity_atten;
    TextView tv_tdd_stdsignal_value;
    TextView tv_tdd_gatedelay_value;
    TextView tv_tdd_gatelength_value;
    TextView tv_tdd_gateperiod_value;

    /**
     * Pushes the measure mode and tracking position to mService. Modes 1 and 2 then also recompute
     * the bar width; mode 0 and unknown modes do nothing more.
     */
    public void moveTrackingPosition() {
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);

        switch (mMeasureMode) {
            case 0:
                break;
            case 1:
                setChpBarWidth();
                break;
            case 2:
                setChpBarWidth();
                break;
        }
    }

    /**
     * "auto" sets the mode to "0" and keeps the previous value; any other text sets the mode to
     * "1" and stores that text. For example, "30000" with mBWValue 0 gives RbwMode "1", Rbw
     * "30000" and hides the auto marker. BWValueStr must not be null. The RBW row is redrawn even
     * when the VBW was edited.
     */
    public void setSensitivityBWValue(String BWValueStr) {
        switch (mBWValue) {
            case 0:
                if (BWValueStr.equals("auto")) {
                    mSensitivity_RbwMode = "0";
                } else {
                    mSensitivity_RbwMode = "1";
                    mSensitivity_Rbw = BWValueStr;
                }
                if (mSensitivity_RbwMode.equals("0")) {
                    iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
                } else {
                    iv_sensitivity_rbw_auto.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (BWValueStr.equals("auto")) {
                    mSensitivity_Vbw_Mode = "0";
                } else {
                    mSensitivity_Vbw_Mode = "1";
                    mSensitivity_Vbw = BWValueStr;
                }
                break;
        }
        Log.d("SpectrumControl", "sensitivity rbw mode = " + mSensitivity_RbwMode);
        Log.d("SpectrumControl", "sensitivity rbw = " + mSensitivity_Rbw);

        // Returns the flipper to child 12 before that page's RBW row is redrawn.
        btmFlipper.setDisplayedChild(12);
        updateSensitivityMode(1, mSensitivity_Rbw);
    }

    /**
     * Sets only the state and icon, sending nothing; any mode other than 1 counts as normal.
     */
    public void updateSweepMode(int mode) {
        if (mode == 1) {
            mSweepMode = 1;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
        } else {
            mSweepMode = 0;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
        }
    }

    /**
     * Toggles between normal and fast sweep. Only the switch to fast is guarded: it is refused
     * while gated sweep is on, and for CA4G when the RBW is above 30000. With the default mRBW
     * "100000" the switch is refused, and with "30000" it goes through. A refusal shows a toast
     * and leaves mSweepMode unchanged.
     */
    public void setSweepMode() {
        String value;
        if (mSweepMode == 0) {//normal->fast
            if (mTDD_isGatedSweepOn) {
                Toast.makeText(this, R.string.specCtrl_toast_gatedsweepfast, Toast.LENGTH_SHORT).show();
                return;
            }

            // This parse runs before the RBW check, so non-numeric mRBW throws here rather than
            // being refused.
            if (mTargetType.equals("CA4G")) {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
            } else {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
            }

            // The check is strictly greater than, so exactly 30000 Hz is accepted.
            if (mTargetType.equals("CA4G") && (Integer.parseInt(mRBW) > 30000)) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalid_sweep_rbw, Toast.LENGTH_SHORT).show();
                return;
            }

            mSweepMode = 1;
            // The icon changes only for CA5G and ONA; for CA4G this method leaves it as it is.
            if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
            }

            value = "Fast";

        } else {//fast->normal
            // Returning to normal has no guard.
            mSweepMode = 0;

            if (mTargetType.equals("CA4G")) {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
            } else {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
            }

            if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
            }

            value = "Normal";
        }

        // CA4G gets the numeric mode as a setup packet. Other targets get two commands, first for
        // the spectrum sweep and then for the interference sweep, such as "SPECtrum:SWEEp:TYPE
        // Fast", and the displayed sweep value is updated.
        if (mTargetType.equals("CA4G")) {
            sendEquipSetupPacket("nSweepMode", String.valueOf(mSweepMode), null);
        } else {
            strCmd = "SPECtrum:SWEEp:TYPE " + value;
            sendEquip5GPacket("nSweepMode", strCmd, 2, null);
            Log.d("SpectrumControl", "SpectrumControl setSweepMode value = " + value);

            strCmd = "INTERference:SWEEp:TYPE " + value;
            sendEquip5GPacket("nSweepMode", strCmd, 2, null);

            updateSpectrumValue(STR_SWEEP, value);
        }
    }

    /**
     * Works like updateSweepMode, but for CA4G it also sends the mode to the equipment. For other
     * targets nothing is sent.
     */
    public void updateSweepModeAuto(int mode) {
        if (mode == 1) {
            mSweepMode = 1;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
        } else {
            mSweepMode = 0;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
        }

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupPacket("nSweepMode", String.valueOf(mSweepMode), null);
        }
    }

    /**
     * "0" shows the auto icon and "1" the manual icon; any other string leaves both the icon and
     * the state as they are.
     */
    public void setAttenstatus(String mode) {
        if (mode.equals("0")) {
            iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            mSensitivity_AttenMode = "0";
        } else if (mode.equals("1")) {
            iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
            mSensitivity_AttenMode = "1";
        }
    }

    /**
     * Values other than "0" and "1" are ignored. The check reads the current mSensitivity_Atten,
     * so the attenuation must be set before the preamp, which refreshSensitivyMode_SP does.
     */
    public void setPreampstatus(String mode) {
        // While attenuation is above 10 dB, turning the preamp on ("1") is refused: for example,
        // atten "15" shows the toast and leaves both icon and state unchanged.
        // mSensitivity_Atten must parse as a double.
        if (mode.equals("1") && Double.parseDouble(mSensitivity_Atten) > 10.0) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp, Toast.LENGTH_LONG).show();
            return;
        }

        if (mode.equals("1")) {
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            mSensitivity_Preamp = "1";
        } else if (mode.equals("0")) {
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            mSensitivity_Preamp = "0";
        }
    }

    /**
     * Sets only the preset's sweep field and its icon, never mSweepMode; strings other than "0"
     * and "1" are ignored.
     */
    public void setSweepstatus(String mode) {
        if (mode.equals("0")) {
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
            mSensitivity_Sweep = "0";
        } else if (mode.equals("1")) {
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
            mSensitivity_Sweep = "1";
        }
    }

    /**
     * Loads the chosen preset, falling back to the values InitDefaultSensitivityMode seeds. Normal
     * gives span 2000000, RBW 1000000 and atten 10 with the preamp off. High gives span 10000000,
     * RBW 100000 and atten 0 with the preamp on and fast sweep. The loaded values are then
     * redrawn.
     */
    public void refreshSensitivyMode_SP(int mode) {
        String nValue;

        mSensitivityMode = mode;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        if (mSensitivityMode == 0) {
            nValue = "2000000";
            mSensitivity_Span = SP.getString("normal_span", nValue);
            nValue = "1000000";
            mSensitivity_Rbw = SP.getString("normal_rbw", nValue);
            nValue = "1";
            mSensitivity_RbwMode = SP.getString("normal_rbwmode", nValue);
            nValue = "10";
            mSensitivity_Atten = SP.getString("normal_atten", nValue);
            nValue = "0";
            mSensitivity_AttenMode = SP.getString("normal_attenmode", nValue);
            nValue = "0";
            mSensitivity_Preamp = SP.getString("normal_preamp", nValue);
            nValue = "0";
            mSensitivity_Sweep = SP.getString("normal_sweepmode", nValue);
        } else {
            nValue = "10000000";
            mSensitivity_Span = SP.getString("high_span", nValue);
            nValue = "100000";
            mSensitivity_Rbw = SP.getString("high_rbw", nValue);
            nValue = "1";
            mSensitivity_RbwMode = SP.getString("high_rbwmode", nValue);
            nValue = "0";
            mSensitivity_Atten = SP.getString("high_atten", nValue);
            nValue = "1";
            mSensitivity_AttenMode = SP.getString("high_attenmode", nValue);
            nValue = "1";
            mSensitivity_Preamp = SP.getString("high_preamp", nValue);
            nValue = "1";
            mSensitivity_Sweep = SP.getString("high_sweepmode", nValue);
        }

        // A mode other than 0 or 1 loads the high preset but leaves the mode icon unchanged.
        if (mode == 0) {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_normal_vertical);
        } else if (mode == 1) {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_high_vertical);
        }

        tv_sensitivity_span.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true));

        if (mSensitivity_RbwMode.equals("0")) {
            iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
        } else {
            iv_sensitivity_rbw_auto.setVisibility(View.GONE);
        }

        tv_sensitivity_rbw.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw),false));
        // Attenuation is applied before setPreampstatus so its 10 dB check sees the value just
        // loaded.
        setAttenstatus(mSensitivity_AttenMode);
        tv_sensitivity_atten.setText(mSensitivity_Atten + " dB");
        setPreampstatus(mSensitivity_Preamp);
        setSweepstatus(mSensitivity_Sweep);
    }

    /**
     * mode picks the row to redraw: 0 span, 1 RBW, 2 attenuation, 3 preamp, 4 sweep. value is used
     * only by rows 3 and 4; rows 0 to 2 redraw from the fields, and other modes do nothing.
     */
    public void updateSensitivityMode(int mode, String value) {
        Log.d("SpectrumControl", "updateSensitivityMode --- " + mode + " / " + value);
        switch (mode) {
            case 0:
                String strvalue = EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true);
                Log.d("SpectrumControl", "strvalue --- " + strvalue);
                tv_sensitivity_span.setText(strvalue);

                break;
            case 1:
                if (mSensitivity_RbwMode.equals("0")) {
                    iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
                } else {
                    iv_sensitivity_rbw_auto.setVisibility(View.GONE);
                }
                strvalue = EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw), false);
                tv_sensitivity_rbw.setText(strvalue);

                break;
            case 2:
                // Both branches show the same text and differ only in the auto or manual icon.
                if (mSensitivity_AttenMode.equals("0")) {
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                    tv_sensitivity_atten.setText(mSensitivity_Atten + " dB");
                } else {
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                    tv_sensitivity_atten.setText(mSensitivity_Atten + " dB");
                }
                break;
            case 3:
                setPreampstatus(value);

                break;
            case 4:
                setSweepstatus(value);

                break;
        }
    }

    /**
     * Sends the current preset fields to the equipment. Targets other than CA4G also refresh the
     * displayed span, RBW, attenuation and preamp, where "0" shows "Off" and anything else shows
     * "On".
     */
    public void setSensitivyMode(int mode) {
        Log.d("SpectrumControl", "setSensitiviyMode --- Span : " + mSensitivity_Span);
        Log.d("SpectrumControl", "setSensitiviyMode --- RbwMode : " + mSensitivity_RbwMode);
        Log.d("SpectrumControl", "setSensitiviyMode --- Rbw : " + mSensitivity_Rbw);
        Log.d("SpectrumControl", "setSensitiviyMode --- AttenMode : " + mSensitivity_AttenMode);
        Log.d("SpectrumControl", "setSensitiviyMode --- Atten : " + mSensitivity_Atten);
        Log.d("SpectrumControl", "setSensitiviyMode --- Preamp : " + mSensitivity_Preamp);
        Log.d("SpectrumControl", "setSensitiviyMode --- Sweep : " + mSensitivity_Sweep);

        if (mTargetType.equals("CA4G")) {
            sendEquipSensitiviyPacket();
        } else {
            sendSensitivity5GSetup();
        }

        if (!mTargetType.equals("CA4G")) {
            updateSpectrumValue(STR_SPAN, mSensitivity_Span);
            updateSpectrumValue(STR_RBW, mSensitivity_Rbw);
            updateSpectrumValue(STR_ATTEN, mSensitivity_Atten);

            String preamp = "";
            if (mSensitivity_Preamp.equals("0")) {
                preamp = "Off";
            } else {
                preamp = "On";
            }
            updateSpectrumValue(STR_PREAMP, preamp);
        }
    }

    /**
     * Writes the fields under the prefix of mSensitivityMode, using the same keys
     * refreshSensitivyMode_SP reads, and records "sensitivitymode" as "0" or "1". apply() updates
     * the in-memory preferences at once and writes them to disk asynchronously.
     */
    public void saveSenstivityMode_SP() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor mEdit1 = SP.edit();

        if (mSensitivityMode == 0) {
            mEdit1.putString("sensitivitymode", "0");
            mEdit1.putString("normal_span", mSensitivity_Span);
            mEdit1.putString("normal_rbw", mSensitivity_Rbw);
            mEdit1.putString("normal_rbwmode", mSensitivity_RbwMode);
            mEdit1.putString("normal_atten", mSensitivity_Atten);
            mEdit1.putString("normal_attenmode", mSensitivity_AttenMode);
            mEdit1.putString("normal_preamp", mSensitivity_Preamp);
            mEdit1.putString("normal_sweepmode", mSensitivity_Sweep);
            Toast.makeText(this, R.string.sensitivity_mode_normal_applied, Toast.LENGTH_SHORT).show();
        } else {
            mEdit1.putString("sensitivitymode", "1");
            mEdit1.putString("high_span", mSensitivity_Span);
            mEdit1.putString("high_rbw", mSensitivity_Rbw);
            mEdit1.putString("high_rbwmode", mSensitivity_RbwMode);
            mEdit1.putString("high_atten", mSensitivity_Atten);
            mEdit1.putString("high_attenmode", mSensitivity_AttenMode);
            mEdit1.putString("high_preamp", mSensitivity_Preamp);
            mEdit1.putString("high_sweepmode", mSensitivity_Sweep);
            Toast.makeText(this, R.string.sensitivity_mode_high_applied, Toast.LENGTH_SHORT).show();
        }

        mEdit1.apply();
    }

    /**
     * Seeds both presets only while the "initial" flag is absent or "0", then sets it to "1", so
     * later calls leave saved presets untouched. The seeded values match the fallbacks in
     * refreshSensitivyMode_SP.
     */
    public void InitDefaultSensitivityMode() {
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor mEdit1 = mSP.edit();
        String mInit = mSP.getString("initial", "0");

        if (mInit.equals("0")) {
            Log.d("SpectrumControl", "init default sensitivity mode values");
            mEdit1.putString("normal_span", String.valueOf(2000000));
            mEdit1.putString("normal_rbw", String.valueOf(1000000));
            mEdit1.putString("normal_rbwmode", String.valueOf(1));
            mEdit1.putString("normal_atten", String.valueOf(10));
            mEdit1.putString("normal_attenmode", String.valueOf(0));
            mEdit1.putString("normal_preamp", String.valueOf(0));
            mEdit1.putString("normal_sweepmode", String.valueOf(0));

            mEdit1.putString("high_span", String.valueOf(10000000));
            mEdit1.putString("high_rbw", String.valueOf(100000));
            mEdit1.putString("high_rbwmode", String.valueOf(1));
            mEdit1.putString("high_atten", String.valueOf(0));
            mEdit1.putString("high_attenmode", String.valueOf(1));
            mEdit1.putString("high_preamp", String.valueOf(1));
            mEdit1.putString("high_sweepmode", String.valueOf(1));

            mEdit1.putString("initial", String.valueOf(1));
            mEdit1.apply();
        } else {
            Log.d("SpectrumControl", ">>> Skipped initialization!!");
        }
    }

    /**
     * Any value other than 0, 1 or 2 yields an empty string.
     */
    private String getStdSingal(int value) {
        String strStdSignal = "";
        if (value == 0) {
            strStdSignal = "LTE";
        } else if (value == 1) {
            strStdSignal = "WiMax";
        } else if (value == 2) {
            strStdSignal = "Custom";
        }
        return strStdSignal;
    }

    /**
     * Redraws the TDD gated-sweep block from the fields. LTE and WiMax show a switch image and
     * hide the text value; Custom shows the text value and hides the switch. Other signal values
     * leave these views as they are.
     */
    private void UpdateTddSetting() {
        switch(mTDD_StdSignal) {
            case 0:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                mTDD_StdManual = true;
                break;
            case 1:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                mTDD_StdManual = true;
                break;
            case 2:
                tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                mTDD_StdManual = false;
                break;
        }

        // Truncates to two decimals, for example "1.238" gives floor(123.8) = 123, then 1.23.
        // String.valueOf turns "1" into "1.0", and negatives round downward, so -1.234 gives
        // -1.24.
        mTDD_GateDelay = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateDelay) * 100) / 100);
        mTDD_GateLength = String.valueOf(Math.floor(Double.parseDouble(mTDD_GateLength) * 100) / 100);
        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");

        // The sequence panel is only ever shown here, never hidden.
        if (mTDD_SeqPopEnabled) {
            rl_tdd_sequence.setVisibility(View.VISIBLE);
        }

        rl_tdd_sequence_icon.setVisibility(View.VISIBLE);

        // The gated-sweep flag sets both the switch icon and whether the whole TDD block is
        // visible.
        if (mTDD_isGatedSweepOn) {//ON
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
            rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
        } else {//OFF
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
            rl_specctrl_tdd_block.setVisibility(View.GONE);
        }
    }
}
