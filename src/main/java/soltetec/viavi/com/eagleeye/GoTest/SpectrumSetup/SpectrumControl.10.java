/*
 * Runs the control panel of a spectrum display: it keeps sensitivity settings (span, RBW, VBW,
 * attenuation, preamp, sweep) and TDD gated-sweep settings as fields, mirrors them into image and
 * text views, and sends them to the equipment. Sensitivity settings come in a normal set and a
 * high set stored as strings in the default SharedPreferences. InitDefaultSensitivityMode seeds
 * both sets once, refreshSensitivyMode_SP loads one set into the fields and views, and the
 * set/update methods change fields and views. setSensitivyMode sends the fields to the equipment
 * and saveSenstivityMode_SP writes them back. mTargetType decides the wire format: CA4G uses a
 * name/value setup packet, while other targets get text commands and a spectrum-value update. The
 * views and mService must be bound before any of these methods run, since each dereferences them
 * directly.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.math.RoundingMode;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {

    private ViewFlipper btmFlipper;
    /**
     * Passed with mTrackingPos to the chart service; modes 1 and 2 also resize the channel-power
     * bar.
     */
    private int mMeasureMode = 0;
    /**
     * 0 is normal sweep and 1 is fast sweep; the sweep-switch icon tracks it.
     */
    private int mSweepMode = 0;
    /**
     * 0 selects the normal preference set and any other value selects the high set.
     */
    private int mSensitivityMode = 0;
    private int mTrackingPos = 250;
    /**
     * Kept as a string: parsed with Integer.parseInt for CA4G and Float.parseFloat otherwise. A
     * CA4G value above 30000 blocks fast sweep.
     */
    private String mRBW = "100000";

    private String mTargetType = "CA4G";

    /**
     * Chooses which bandwidth setSensitivityBWValue edits: 0 is RBW and 1 is VBW.
     */
    public int mBWValue;

    /**
     * Sensitivity values are strings in the same form as the preference entries, so they can be
     * written back unchanged. The *Mode fields use "0" for auto and "1" for manual.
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

    ImageView iv_sensitivity_mode_switch;
    ImageView iv_sensitivity_rbw_auto;
    ImageView iv_sensitivity_atten_switch;
    ImageView iv_sensitivity_preamp_switch;
    ImageView iv_sensitivity_sweep_switch;
    ImageView iv_sweep_switch;

    TextView tv_sensitivity_span;
    TextView tv_sensitivity_rbw;
    TextView tv_sensitivity_atten;

    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;

    ImageView iv_tdd_switch;

    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_period_auto;

    TextView tv_tdd_stdsignal_value;
    TextView tv_tdd_gatedelay_value;
    TextView tv_tdd_gatelength_value;
    TextView tv_tdd_gateperiod_value;

    /**
     * Set to true for the standard signals (0 and 1) and false for the custom ones (2 and 3) by
     * UpdateTddSetting.
     */
    private boolean mTDD_StdManual;
    private int mTDD_StdSignal;

    RelativeLayout rl_tdd_sequence;
    RelativeLayout rl_tdd_sequence_icon;
    RelativeLayout rl_specctrl_tdd_block;

    private boolean mTDD_SeqPopEnabled;
    private boolean mTDD_isGatedSweepOn;

    /**
     * Scratch buffer for the text command being sent; setSweepMode overwrites it twice in a row.
     */
    private String strCmd;

    SharedPreferences mSP;

    private ChartService_spectrum_control mService;

    /**
     * Keys passed to updateSpectrumValue to name which spectrum setting a new value belongs to.
     */
    String STR_ATTEN;
    String STR_PREAMP;
    String STR_SWEEP;
    String STR_SPAN;
    String STR_RBW;

    //region sensitivity mode related start
    public static String FloatToString(Float paramFloat) {
        // Null passes through, and NaN or infinity come back as Float.toString text because
        // BigDecimal cannot represent them.
        if (paramFloat == null) {
            return null;
        }
        if ((paramFloat.isNaN()) || (paramFloat.isInfinite())) return paramFloat.toString();
        // Zero is answered directly, and -0.0f also takes this branch because -0f == 0f, so it
        // gives "0" rather than "-0".
        if (paramFloat.floatValue() == 0f) return "0";
        // Starting from the float's decimal text avoids binary noise. For example, 1.50f gives
        // "1.5" and 1.0E7f gives "1.0E7", which strips to 1E+7 and prints plainly as "10000000".
        BigDecimal D1 = new BigDecimal(paramFloat.toString());
        return D1.stripTrailingZeros().toPlainString();
    }
    public void moveTrackingPosition() {
        // The service always gets the current mode and position first. Mode 0, or any value other
        // than 1 or 2, does nothing more.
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
     * "auto" switches the chosen bandwidth to auto mode ("0") and keeps its previous numeric
     * value. Any other text switches it to manual ("1") and stores the text as the new value. An
     * mBWValue other than 0 or 1 changes nothing, but the flip and refresh below still run.
     */
    public void setSensitivityBWValue(String value) {
        switch (mBWValue) {
            case 0:
                if (value.equals("auto")) {
                    mSensitivity_RbwMode = "0";
                } else {
                    mSensitivity_RbwMode = "1";
                    mSensitivity_Rbw = value;
                }
                if (mSensitivity_RbwMode.equals("0")) {
                    iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
                } else {
                    iv_sensitivity_rbw_auto.setVisibility(View.GONE);
                }
                break;

            case 1:
                if (value.equals("auto")) {
                    mSensitivity_Vbw_Mode = "0";
                } else {
                    mSensitivity_Vbw_Mode = "1";
                    mSensitivity_Vbw = value;
                }
                break;
        }

        Log.d("SpectrumControl", "sensitivity rbw mode = " + mSensitivity_RbwMode);
        Log.d("SpectrumControl", "sensitivity rbw = " + mSensitivity_Rbw);

        // Both the RBW and VBW paths return to flipper child 12 and refresh the RBW row, which
        // re-applies the auto-icon visibility from mSensitivity_RbwMode.
        btmFlipper.setDisplayedChild(12);
        updateSensitivityMode(1, mSensitivity_Rbw);
    }

    /**
     * Sets the sweep state and icon from an outside value without sending anything; any mode other
     * than 1 means normal.
     */
    public void updateSweepMode(int mode) {
        if(mode == 1) {
            mSweepMode = 1;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
        }
        else {
            mSweepMode = 0;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
        }
    }

    /**
     * Toggles between normal and fast. Going to fast is refused with a toast while gated sweep is
     * on, and for CA4G also when RBW is above 30000. With the default mRBW of "100000", 100000 >
     * 30000, so a CA4G target stays in normal mode.
     */
    public void setSweepMode() {
        if (mSweepMode == 0) {
            if(mTDD_isGatedSweepOn) {
                Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_gatedsweepfast, Toast.LENGTH_SHORT).show();
                return;
            }
            if(mTargetType.equals("CA4G")) {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
            }
            else {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
            }
            if(mTargetType.equals("CA4G")) {
                if(Integer.parseInt(mRBW) > 30000) {
                    Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalid_sweep_rbw, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            mSweepMode = 1;

            // The icon is switched here only for CA5G and ONA; the CA4G icon is left unchanged by
            // this method.
            if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
            }
        }
        else {
            mSweepMode = 0;

            if(mTargetType.equals("CA4G")) {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
            }
            else {
                Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
            }

            if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
            }
        }

        // CA4G gets one setup packet holding 0 or 1. Other targets get the same "Fast"/"Normal"
        // type sent as two commands, one for the spectrum sweep and one for the interference
        // sweep, followed by a spectrum-value update.
        if(mTargetType.equals("CA4G")) {
            sendEquipSetupPacket(
                    "nSweepMode",
                    String.valueOf(mSweepMode),
                    null);
        }
        else {
            String strType;
            if (mSweepMode == 1) {
                strType = "Fast";
            } else {
                strType = "Normal";
            }

            strCmd = "SPECtrum:SWEEp:TYPE " + strType;
            sendEquip5GPacket(
                    "nSweepMode",
                    strCmd,
                    2,
                    null);

            Log.d("SpectrumControl", "SpectrumControl setSweepMode value = " + strType);

            strCmd = "INTERference:SWEEp:TYPE " + strType;
            sendEquip5GPacket(
                    "nSweepMode",
                    strCmd,
                    2,
                    null);

            updateSpectrumValue(STR_SWEEP, strType);
        }
    }

    /**
     * Like updateSweepMode, but a CA4G target also gets the new mode sent at once; other targets
     * only see the icon and field change.
     */
    public void updateSweepModeAuto(int mode) {
        if(mode == 1) {
            mSweepMode = 1;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
        }
        else {
            mSweepMode = 0;
            iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
        }

        if (mTargetType.equals("CA4G")) {
            sendEquipSetupPacket(
                    "nSweepMode",
                    String.valueOf(mSweepMode),
                    null);
        }
    }

    /**
     * Only "0" (auto) and "1" (manual) are handled; any other string leaves both the icon and the
     * mode unchanged.
     */
    public void setAttenstatus(String paramString) {
        if (paramString.equals("0")) {
            iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
            mSensitivity_AttenMode = "0";
        } else if (paramString.equals("1")) {
            iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
            mSensitivity_AttenMode = "1";
        }
    }

    public void setPreampstatus(String paramString) {
        // Preamp cannot be turned on while attenuation is above 10 dB. For example, with atten
        // "15" a request for "1" only shows a toast and returns, leaving the icon and the field as
        // they were. A non-numeric or null mSensitivity_Atten makes parseDouble throw, and it is
        // evaluated even when turning the preamp off.
        if (paramString.equals("1") && Double.parseDouble(mSensitivity_Atten) > 10) {
            Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalidpreamp, Toast.LENGTH_LONG).show();
            return;
        } else if (paramString.equals("1")) {
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            mSensitivity_Preamp = "1";
        } else if (paramString.equals("0")) {
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            mSensitivity_Preamp = "0";
        }
    }

    /**
     * "0" is normal and "1" is fast; any other value is ignored.
     */
    public void setSweepstatus(String paramString) {
        if (paramString.equals("0")) {
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
            mSensitivity_Sweep = "0";
        } else if (paramString.equals("1")) {
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
            mSensitivity_Sweep = "1";
        }
    }

    /**
     * Loads the normal set for index 0 and the high set otherwise. The fallback defaults here
     * match the values InitDefaultSensitivityMode seeds. The mode-switch icon is set only for 0
     * and 1.
     */
    public void refreshSensitivyMode_SP(int index) {
        mSensitivityMode = index;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        if (mSensitivityMode == 0) {
            mSensitivity_Span = SP.getString("normal_span", "2000000");
            mSensitivity_Rbw = SP.getString("normal_rbw", "1000000");
            mSensitivity_RbwMode = SP.getString("normal_rbwmode", "1");
            mSensitivity_Atten = SP.getString("normal_atten", "10");
            mSensitivity_AttenMode = SP.getString("normal_attenmode", "0");
            mSensitivity_Preamp = SP.getString("normal_preamp", "0");
            mSensitivity_Sweep = SP.getString("normal_sweepmode", "0");
        } else {
            mSensitivity_Span = SP.getString("high_span", "10000000");
            mSensitivity_Rbw = SP.getString("high_rbw", "100000");
            mSensitivity_RbwMode = SP.getString("high_rbwmode", "1");
            mSensitivity_Atten = SP.getString("high_atten", "0");
            mSensitivity_AttenMode = SP.getString("high_attenmode", "1");
            mSensitivity_Preamp = SP.getString("high_preamp", "1");
            mSensitivity_Sweep = SP.getString("high_sweepmode", "1");
        }

        if (index == 0) {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_normal_vertical);
        } else if (index == 1) {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_high_vertical);
        }


        // Span is formatted with the flag set to true and RBW with it set to false, so keep the
        // same flags when showing these values elsewhere. Both values must parse as doubles or
        // this throws.
        tv_sensitivity_span.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true));
        if (mSensitivity_RbwMode.equals("0")) {
            iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
        } else {
            iv_sensitivity_rbw_auto.setVisibility(View.GONE);
        }
        tv_sensitivity_rbw.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw), false));
        setAttenstatus(mSensitivity_AttenMode);
        tv_sensitivity_atten.setText(mSensitivity_Atten + " dB");
        // Routed through setPreampstatus, so a stored preamp "1" with attenuation above 10 shows a
        // toast on load and keeps the previous icon.
        setPreampstatus(mSensitivity_Preamp);
        setSweepstatus(mSensitivity_Sweep);
    }
    /**
     * paramInt picks the row to refresh: 0 span, 1 RBW and auto icon, 2 attenuation icon and text,
     * 3 preamp, 4 sweep. paramString is read only for rows 3 and 4, where it becomes the new
     * state. Other values do nothing.
     */
    public void updateSensitivityMode(int paramInt, String paramString) {
        Log.d("SpectrumControl", "updateSensitivityMode --- " + paramInt + " / " + paramString);

        String strValue;
        switch (paramInt) {
            case 0:
                strValue = EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true);
                Log.d("SpectrumControl", "strvalue --- " + strValue);
                tv_sensitivity_span.setText(strValue);
                break;
            case 1:
                if (mSensitivity_RbwMode.equals("0")) {
                    iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
                } else {
                    iv_sensitivity_rbw_auto.setVisibility(View.GONE);
                }
                strValue = EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw), false);
                tv_sensitivity_rbw.setText(strValue);
                break;
            case 2:
                if (mSensitivity_AttenMode.equals("0")) {
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                    tv_sensitivity_atten.setText(mSensitivity_Atten + " dB");
                } else {
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                    tv_sensitivity_atten.setText(mSensitivity_Atten + " dB");
                }
                break;
            case 3:
                setPreampstatus(paramString);
                break;
            case 4:
                setSweepstatus(paramString);
                break;
        }
    }

    public void setSensitivyMode(int paramInt) {
        Log.d("SpectrumControl", "setSensitiviyMode --- Span : " + mSensitivity_Span);
        Log.d("SpectrumControl", "setSensitiviyMode --- RbwMode : " + mSensitivity_RbwMode);
        Log.d("SpectrumControl", "setSensitiviyMode --- Rbw : " + mSensitivity_Rbw);
        Log.d("SpectrumControl", "setSensitiviyMode --- AttenMode : " + mSensitivity_AttenMode);
        Log.d("SpectrumControl", "setSensitiviyMode --- Atten : " + mSensitivity_Atten);
        Log.d("SpectrumControl", "setSensitiviyMode --- Preamp : " + mSensitivity_Preamp);
        Log.d("SpectrumControl", "setSensitiviyMode --- Sweep : " + mSensitivity_Sweep);

        // Sends the current fields, not preference values, so any edits made since the last
        // refresh are what the equipment receives.
        if (mTargetType.equals("CA4G")) {
            sendEquipSensitiviyPacket();
        }
        else {
            sendSensitivity5GSetup();
        }

        // Only non-CA4G targets have spectrum values updated. Preamp "0" is reported as "Off" and
        // any other value as "On".
        if (!mTargetType.equals("CA4G")) {
            updateSpectrumValue(STR_SPAN, mSensitivity_Span);
            updateSpectrumValue(STR_RBW, mSensitivity_Rbw);
            updateSpectrumValue(STR_ATTEN, mSensitivity_Atten);

            String strType;
            if(mSensitivity_Preamp.equals("0")) {
                strType = "Off";
            }
            else {
                strType = "On";
            }
            updateSpectrumValue(STR_PREAMP, strType);
        }
    }

    public void saveSenstivityMode_SP() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor mEdit1 = SP.edit();

        // Writes the fields into the set selected by mSensitivityMode and records that choice
        // under "sensitivitymode". apply() saves asynchronously, so a read right after may still
        // see the old file on disk but not in memory.
        if (mSensitivityMode == 0) {
            mEdit1.putString("sensitivitymode", "0");
            mEdit1.putString("normal_span", mSensitivity_Span);
            mEdit1.putString("normal_rbw", mSensitivity_Rbw);
            mEdit1.putString("normal_rbwmode", mSensitivity_RbwMode);
            mEdit1.putString("normal_atten", mSensitivity_Atten);
            mEdit1.putString("normal_attenmode", mSensitivity_AttenMode);
            mEdit1.putString("normal_preamp", mSensitivity_Preamp);
            mEdit1.putString("normal_sweepmode", mSensitivity_Sweep);

            Toast.makeText(SpectrumControl.this, R.string.sensitivity_mode_normal_applied, Toast.LENGTH_SHORT).show();
        } else {
            mEdit1.putString("sensitivitymode", "1");
            mEdit1.putString("high_span", mSensitivity_Span);
            mEdit1.putString("high_rbw", mSensitivity_Rbw);
            mEdit1.putString("high_rbwmode", mSensitivity_RbwMode);
            mEdit1.putString("high_atten", mSensitivity_Atten);
            mEdit1.putString("high_attenmode", mSensitivity_AttenMode);
            mEdit1.putString("high_preamp", mSensitivity_Preamp);
            mEdit1.putString("high_sweepmode", mSensitivity_Sweep);

            Toast.makeText(SpectrumControl.this, R.string.sensitivity_mode_high_applied, Toast.LENGTH_SHORT).show();
        }

        mEdit1.apply();
    }

    /**
     * Keeps the preferences in mSP as well as using them locally.
     */
    public void InitDefaultSensitivityMode() {
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor mEdit1 = mSP.edit();

        String mInit = mSP.getString("initial", "0");
        // The "initial" flag is written in the same batch as the defaults, so the seeding runs
        // once and later launches keep any values the user saved.
        if (mInit.equals("0")) {
            //初始化をし、初期化済みフラグをTRUEで保存する
            Log.d("SpectrumControl", "init default sensitivity mode values");

            mEdit1.putString("normal_span", String.valueOf("2000000"));
            mEdit1.putString("normal_rbw", String.valueOf("1000000"));
            mEdit1.putString("normal_rbwmode", String.valueOf("1"));
            mEdit1.putString("normal_atten", String.valueOf("10"));
            mEdit1.putString("normal_attenmode", String.valueOf("0"));
            mEdit1.putString("normal_preamp", String.valueOf("0"));
            mEdit1.putString("normal_sweepmode", String.valueOf("0"));
            mEdit1.putString("high_span", String.valueOf("10000000"));
            mEdit1.putString("high_rbw", String.valueOf("100000"));
            mEdit1.putString("high_rbwmode", String.valueOf("1"));
            mEdit1.putString("high_atten", String.valueOf("0"));
            mEdit1.putString("high_attenmode", String.valueOf("1"));
            mEdit1.putString("high_preamp", String.valueOf("1"));
            mEdit1.putString("high_sweepmode", String.valueOf("1"));
            mEdit1.putString("initial", String.valueOf("1"));

            mEdit1.apply();
        } else {
            Log.d("SpectrumControl", ">>> Skipped initialization!!");
        }
    }
    //endregion

    private String getStdSingal(int type) {
        // 0, 1 and 2 map to LTE, WiMax and Custom; any other type gives an empty string.
        String ret = "";
        if(type == 0) {
            ret = "LTE";
        }
        else if(type == 1) {
            ret = "WiMax";
        }
        else if(type == 2) {
            ret = "Custom";
        }

        return ret;
    }

    private void setChangeGatedSweepMenu() {
        // CA4G and the other targets use different flipper pages for the gated-sweep menu.
        if(mTargetType.equals("CA4G")) {
            btmFlipper.setDisplayedChild(14);
        }
        else {
            btmFlipper.setDisplayedChild(15);
        }
    }
    private void UpdateTddSetting() {
        Log.d("SpectrumControl", "Std Signal = " + mTDD_StdSignal);

        // Types 0 and 1 are standard signals: the text value is hidden, CA4G shows the signal
        // icon, and the period icon shows the standard-signal image. Types 2 and 3 show the text
        // value, and for CA4G they hide the signal icon and show the manual period image. Any
        // other value leaves these views and mTDD_StdManual as they were.
        switch (mTDD_StdSignal) {
            case 0:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if(mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

                mTDD_StdManual = true;
                break;
            case 1:
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                if(mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                }
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);

                mTDD_StdManual = true;
                break;
            case 2:
            case 3:
                tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                if(mTargetType.equals("CA4G")) {
                    iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                }
                mTDD_StdManual = false;
                break;
        }

        // Delay and length are floored to two decimals and stored back. For example, "1.2378"
        // becomes 1.23 and then "1.23", while "2" becomes "2.0" through doubleValue. Null or
        // non-numeric text throws here. The gate period is shown as stored, without rounding.
        mTDD_GateDelay = String.valueOf(BigDecimal.valueOf(Double.parseDouble(mTDD_GateDelay)).setScale(2, RoundingMode.FLOOR).doubleValue());
        mTDD_GateLength = String.valueOf(BigDecimal.valueOf(Double.parseDouble(mTDD_GateLength)).setScale(2, RoundingMode.FLOOR).doubleValue());

        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");

        // The sequence popup is only ever made visible here, never hidden, while the sequence icon
        // is always shown.
        if (mTDD_SeqPopEnabled) rl_tdd_sequence.setVisibility(View.VISIBLE);

        rl_tdd_sequence_icon.setVisibility(View.VISIBLE);

        // The TDD block is shown only while gated sweep is on, and that same flag makes
        // setSweepMode refuse fast sweep.
        if (mTDD_isGatedSweepOn) {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
            rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
        } else {
            iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
            rl_specctrl_tdd_block.setVisibility(View.GONE);
        }
    }
}
