package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;

/**
 * Spectrum control screen: sensitivity, sweep and TDD settings, reading and
 * saving their preferences, updating their on-screen controls and sending
 * them to the instrument.
 */
public class SpectrumControl extends AppCompatActivity {

	ImageView iv_tdd_stdsignal_switch, iv_tdd_period_auto;
	TextView tv_tdd_gatedelay_value, tv_tdd_gatelength_value, tv_tdd_gateperiod_value;
	RelativeLayout rl_tdd_sequence_icon;
	TextView tv_tdd_stdsignal_value;
	RelativeLayout rl_tdd_sequence;
	ImageView iv_tdd_switch;

	RelativeLayout rl_specctrl_tdd_block;
	private ViewFlipper btmFlipper;

	ImageView iv_sweep_switch;

	// sensitivity
	ImageView iv_sensitivity_mode_switch, iv_sensitivity_rbw_auto,
			iv_sensitivity_sweep_switch, iv_sensitivity_atten_switch,
			iv_sensitivity_preamp_switch;
	TextView tv_sensitivity_rbw, tv_sensitivity_span, tv_sensitivity_atten;

	/**
	 * 0 normal, 1 fast, matching the sweep switch icons.
	 */
	private int mSweepMode = 0;
	private int mSensitivityMode = 0; // normal
	private String mRBW = "100000";

	private String mTargetType = "CA4G";

	// BW mode
	public int mBWValue = 0;

	String STR_SPAN;
	String STR_RBW;
	String STR_ATTEN;
	String STR_PREAMP;
	String STR_SWEEP;

	/**
	 * Kept as strings because they are stored as strings in shared preferences. Modes use "0" for
	 * auto and "1" for manual.
	 */
	private String mSensitivity_Span;
	private String mSensitivity_Rbw, mSensitivity_RbwMode;
	private String mSensitivity_Vbw, mSensitivity_Vbw_Mode;
	private String mSensitivity_Atten, mSensitivity_AttenMode;
	private String mSensitivity_Preamp;
	private String mSensitivity_Sweep;

	SharedPreferences mSP;

	private String strCmd;

	//tdd param
	private String mTDD_GateDelay, mTDD_GateLength, mTDD_GatePeriod;
	private int mTDD_StdSignal;
	private boolean mTDD_StdManual, mTDD_SeqPopEnabled, mTDD_isGatedSweepOn;


	/**
	 * @param value "auto" or a bandwidth value
	 */
	public void setSensitivityBWValue(String value) {

		// mBWValue 0 edits RBW and 1 edits VBW. "auto" only switches the mode to "0" and keeps the
		// previous bandwidth value.
		if (mBWValue == 0) {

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

		} else if (mBWValue == 1) {
			if (value.equals("auto")) {
				mSensitivity_Vbw_Mode = "0";
			} else {
				mSensitivity_Vbw_Mode = "1";
				mSensitivity_Vbw = value;
			}
		}

		Log.d("SpectrumControl", "sensitivity rbw mode = " + mSensitivity_RbwMode);
		Log.d("SpectrumControl", "sensitivity rbw = " + mSensitivity_Rbw);

		// Runs for both RBW and VBW, so the flipper always returns to child 12 and the RBW row is
		// redrawn.
		SpectrumControl.this.btmFlipper.setDisplayedChild(12);
		this.updateSensitivityMode(1, mSensitivity_Rbw);
	}

	public void updateSweepMode(int value) {
		if(value == 1) {
			mSweepMode = 1;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
		} else {
			mSweepMode = 0;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
		}
	}

	/**
	 * Toggles between normal (0) and fast (1). Switching to fast is refused while gated sweep is
	 * on, leaving mSweepMode unchanged.
	 */
	public void setSweepMode() {


		String strValue = "";
		if (mSweepMode == 0) {

			if (mTDD_isGatedSweepOn) {
				Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_gatedsweepfast,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(mTargetType.equals("CA4G")) {
				// For CA4G, mRBW must hold an integer string. Integer.parseInt throws
				// NumberFormatException on a decimal value, even though the log line alone would
				// trigger it.
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
			} else {
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
			}

			// RBW above 30000 blocks fast sweep on CA4G. The default mRBW of "100000" is already
			// over this limit, so fast sweep stays refused until mRBW is lowered.
			if(mTargetType.equals("CA4G") && Integer.parseInt(mRBW) > 30000) {
				Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalid_sweep_rbw,
						Toast.LENGTH_SHORT).show();
				return;
			}

			mSweepMode = 1;
			strValue = "Fast";

			// On CA4G the icon is not changed here; only the numeric mode is sent.
			if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
				iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
			}
		} else {
			mSweepMode = 0;
			strValue = "Normal";

			if(mTargetType.equals("CA4G")) {
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Integer.parseInt(mRBW));
			} else {
				Log.d("SpectrumControl", " >> setSweepMode = " + mSweepMode + " / " + Float.parseFloat(mRBW));
			}

			if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
				iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
			}
		}

		if(mTargetType.equals("CA4G")) {
			sendEquipSetupPacket("nSweepMode", String.valueOf(mSweepMode), null);
		} else {
			// Non-CA4G targets receive the same sweep type twice, once for the spectrum and once
			// for the interference measurement.
			strCmd = "SPECtrum:SWEEp:TYPE " + strValue;
			sendEquip5GPacket("nSweepMode", strCmd, 2,
					null);

			Log.d("SpectrumControl",
					"SpectrumControl setSweepMode value = " + strValue);

			strCmd = "INTERference:SWEEp:TYPE " + strValue;
			sendEquip5GPacket("nSweepMode", strCmd, 2, null);
			updateSpectrumValue(STR_SWEEP, strValue);
		}

	}

	/**
	 * Unlike updateSweepMode, this also sends the mode to CA4G equipment. Other targets get only
	 * the icon change.
	 */
	public void updateSweepModeAuto(int value) {
		if(value == 1) {
			mSweepMode = 1;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
		} else {
			mSweepMode = 0;
			iv_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
		}

		if(mTargetType.equals("CA4G")) {
			sendEquipSetupPacket("nSweepMode", String.valueOf(mSweepMode), null);
		}
	}

	public void setAttenstatus(String value) {
		// Any value other than "0" (auto) or "1" (manual) leaves the icon and mode unchanged.
		if (value.equals("0")) {
			iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
			mSensitivity_AttenMode = "0";
		} else if (value.equals("1")) {
			iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
			mSensitivity_AttenMode = "1";
		}
	}

	public void setPreampstatus(String value) {
		// While the preamp is on and attenuation is above 10 dB, no change is applied and only the
		// toast appears. This also holds when called from refreshSensitivyMode_SP, so the preamp
		// icon is not updated there.
		if (mSensitivity_Preamp.equals("1")
				&& Double.parseDouble(mSensitivity_Atten) > 10) {
			Toast.makeText(SpectrumControl.this,
					R.string.specCtrl_toast_err_invalidpreamp,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (value.equals("1")) {
			iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
			mSensitivity_Preamp = "1";
		} else if (value.equals("0")) {
			iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
			mSensitivity_Preamp = "0";
		}
	}

	/**
	 * Any value other than "0" (normal) or "1" (fast) leaves the state unchanged.
	 */
	public void setSweepstatus(String value) {
		if (value.equals("0")) {
			iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
			mSensitivity_Sweep = "0";
		} else if (value.equals("1")) {
			iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
			mSensitivity_Sweep = "1";
		}
	}


	public void refreshSensitivyMode_SP(int mode) {
		mSensitivityMode = mode;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// Any mode other than 0 loads the high set. These defaults must stay equal to those
		// written by InitDefaultSensitivityMode.
		if (mSensitivityMode == 0) {
			mSensitivity_Span = prefs.getString("normal_span", "2000000");
			mSensitivity_Rbw = prefs.getString("normal_rbw", "1000000");
			mSensitivity_RbwMode = prefs.getString("normal_rbwmode", "1");
			mSensitivity_Atten = prefs.getString("normal_atten", "10");
			mSensitivity_AttenMode = prefs.getString("normal_attenmode", "0");
			mSensitivity_Preamp = prefs.getString("normal_preamp", "0");
			mSensitivity_Sweep = prefs.getString("normal_sweepmode", "0");
		} else {
			mSensitivity_Span = prefs.getString("high_span", "10000000");
			mSensitivity_Rbw = prefs.getString("high_rbw", "100000");
			mSensitivity_RbwMode = prefs.getString("high_rbwmode", "1");
			mSensitivity_Atten = prefs.getString("high_atten", "0");
			mSensitivity_AttenMode = prefs.getString("high_attenmode", "1");
			mSensitivity_Preamp = prefs.getString("high_preamp", "1");
			mSensitivity_Sweep = prefs.getString("high_sweepmode", "1");
		}

		if (mSensitivityMode == 0) {
			iv_sensitivity_mode_switch
					.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_normal_vertical);
		} else if (mSensitivityMode == 1) {
			iv_sensitivity_mode_switch
					.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_high_vertical);
		}

		//update sensitivity values
		String strvalue = EagleeyeConvert.convertToStringRepresentation(Double
				.parseDouble(mSensitivity_Span), true);
		tv_sensitivity_span.setText(strvalue);

		// Sensitivity - RBW Auto Or Manual
		if (mSensitivity_RbwMode.equals("0")) {
			iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
		} else {
			iv_sensitivity_rbw_auto.setVisibility(View.GONE);
		}

		strvalue = EagleeyeConvert.convertToStringRepresentation(Double
				.parseDouble(mSensitivity_Rbw), false);
		tv_sensitivity_rbw.setText(strvalue);

		// setAtten Auto Or Manual
		this.setAttenstatus(mSensitivity_AttenMode);

		// Atten Value
		strvalue = mSensitivity_Atten + " dB";
		tv_sensitivity_atten.setText(strvalue);

		// Set Preamp
		this.setPreampstatus(mSensitivity_Preamp);
		// Set Sweep
		this.setSweepstatus(mSensitivity_Sweep);
	}

	/**
	 * param selects the row: 0 span, 1 RBW, 2 attenuation, 3 preamp, 4 sweep. Other values only
	 * log. value is used only by cases 3 and 4.
	 */
	public void updateSensitivityMode(int param, String value) {

		Log.d("SpectrumControl", "updateSensitivityMode --- " + param + " / " + value);

		String strvalue = "";
		switch (param) {
		case 0: // Span
			strvalue = EagleeyeConvert.convertToStringRepresentation(Double
					.parseDouble(mSensitivity_Span), true);
			Log.d("SpectrumControl", "strvalue --- " + strvalue);
			tv_sensitivity_span.setText(strvalue);
			break;
		case 1: // RBW
			if (mSensitivity_RbwMode.equals("0")) {
				iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
			} else {
				iv_sensitivity_rbw_auto.setVisibility(View.GONE);
			}
			strvalue = EagleeyeConvert.convertToStringRepresentation(Double
					.parseDouble(mSensitivity_Rbw), false);
			tv_sensitivity_rbw.setText(strvalue);
			break;

		case 2: // Atten
			// Only the icon depends on the mode; the text is the same in both branches.
			if (mSensitivity_AttenMode.equals("0")) {
				iv_sensitivity_atten_switch
						.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
				strvalue = mSensitivity_Atten + " dB";
				tv_sensitivity_atten.setText(strvalue);
			} else {
				iv_sensitivity_atten_switch
						.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
				strvalue = mSensitivity_Atten + " dB";
				tv_sensitivity_atten.setText(strvalue);
			}
			break;

		case 3: // Preamp
			this.setPreampstatus(value);
			break;

		case 4: // Sweep
			this.setSweepstatus(value);
			break;
		}

	}

	public void setSensitivyMode(int param) {
		Log.d("SpectrumControl",
				"setSensitiviyMode --- Span : " + mSensitivity_Span);
		Log.d("SpectrumControl", "setSensitiviyMode --- RbwMode : "
				+ mSensitivity_RbwMode);
		Log
				.d("SpectrumControl", "setSensitiviyMode --- Rbw : "
						+ mSensitivity_Rbw);
		Log.d("SpectrumControl", "setSensitiviyMode --- AttenMode : "
				+ mSensitivity_AttenMode);
		Log.d("SpectrumControl", "setSensitiviyMode --- Atten : "
				+ mSensitivity_Atten);
		Log.d("SpectrumControl", "setSensitiviyMode --- Preamp : "
				+ mSensitivity_Preamp);
		Log
				.d("SpectrumControl", "setSensitiviyMode --- Sweep : "
						+ mSensitivity_Sweep);

		if (mTargetType.equals("CA4G")) {
			sendEquipSensitiviyPacket();
		} else {
			sendSensitivity5GSetup();
		}

		// Only non-CA4G targets mirror the new values into the spectrum display. Preamp shows
		// "Off" only for "0"; any other value shows "On".
		if (!mTargetType.equals("CA4G")) {
			updateSpectrumValue(STR_SPAN, mSensitivity_Span);
			updateSpectrumValue(STR_RBW, mSensitivity_Rbw);
			updateSpectrumValue(STR_ATTEN, mSensitivity_Atten);
			String strPreamp;
			if (mSensitivity_Preamp.equals("0")) {
				strPreamp = "Off";
			} else {
				strPreamp = "On";
			}
			updateSpectrumValue(STR_PREAMP, strPreamp);
		}
	}

	public void saveSenstivityMode_SP() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		SharedPreferences.Editor editor = prefs.edit();

		// "sensitivitymode" is written along with the set. The values for the other mode are left
		// untouched.
		if (mSensitivityMode == 0) {
			editor.putString("sensitivitymode", "0");
			editor.putString("normal_span", mSensitivity_Span);
			editor.putString("normal_rbw", mSensitivity_Rbw);
			editor.putString("normal_rbwmode", mSensitivity_RbwMode);
			editor.putString("normal_atten", mSensitivity_Atten);
			editor.putString("normal_attenmode", mSensitivity_AttenMode);
			editor.putString("normal_preamp", mSensitivity_Preamp);
			editor.putString("normal_sweepmode", mSensitivity_Sweep);
			Toast.makeText(this, R.string.sensitivity_mode_normal_applied,
					Toast.LENGTH_SHORT).show();
		} else {
			editor.putString("sensitivitymode", "1");
			editor.putString("high_span", mSensitivity_Span);
			editor.putString("high_rbw", mSensitivity_Rbw);
			editor.putString("high_rbwmode", mSensitivity_RbwMode);
			editor.putString("high_atten", mSensitivity_Atten);
			editor.putString("high_attenmode", mSensitivity_AttenMode);
			editor.putString("high_preamp", mSensitivity_Preamp);
			editor.putString("high_sweepmode", mSensitivity_Sweep);
			Toast.makeText(this, R.string.sensitivity_mode_high_applied,
					Toast.LENGTH_SHORT).show();
		}

		// apply() writes to disk asynchronously; the in-memory preferences change immediately.
		editor.apply();
	}

	public void InitDefaultSensitivityMode() {
		mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = mSP.edit();

		// Defaults are written once. "initial" is set to "1" in the same commit, so later calls
		// skip this block and keep any user changes.
		String initial_flag = mSP.getString("initial", "0");
		if (initial_flag.equals("0")) {

			Log.d("SpectrumControl", "init default sensitivity mode values");

			editor.putString("normal_span", "2000000");
			editor.putString("normal_rbw", "1000000");
			editor.putString("normal_rbwmode", "1");
			editor.putString("normal_atten", "10");
			editor.putString("normal_attenmode", "0");
			editor.putString("normal_preamp", "0");
			editor.putString("normal_sweepmode", "0");

			editor.putString("high_span", "10000000");
			editor.putString("high_rbw", "100000");
			editor.putString("high_rbwmode", "1");
			editor.putString("high_atten", "0");
			editor.putString("high_attenmode", "1");
			editor.putString("high_preamp", "1");
			editor.putString("high_sweepmode", "1");

			editor.putString("initial", "1");

			editor.apply();
		} else {
			Log.d("SpectrumControl", ">>> Skipped initialization!!");
		}
	}

	private void setChangeGatedSweepMenu() {
		if (mTargetType.equals("CA4G")) {
			// Child indices must match the flipper layout order.
			btmFlipper.setDisplayedChild(14);
		} else {
			// CA5G tdd menu
			btmFlipper.setDisplayedChild(15);
		}
	}

	private void UpdateTddSetting() {

		Log.d("SpectrumControl", "Std Signal = " + mTDD_StdSignal);

		// LTE and WiMAX (0, 1) set mTDD_StdManual true, and 2 or 3 set it false. Other values keep
		// the previous flag and icons.
		switch (mTDD_StdSignal) {
		case 0: //LTE
			tv_tdd_stdsignal_value.setVisibility(View.GONE);
			if (mTargetType.equals("CA4G")) {
				iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
				iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
			}
			iv_tdd_period_auto
					.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
			mTDD_StdManual = true;
			break;

		case 1: //WiMAX
			tv_tdd_stdsignal_value.setVisibility(View.GONE);
			if (mTargetType.equals("CA4G")) {
				iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
				iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
			}
			iv_tdd_period_auto
					.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
			mTDD_StdManual = true;
			break;

		case 2:
		case 3:
			tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
			// The standard-signal switch is hidden and the manual icon set only on CA4G.
			if (mTargetType.equals("CA4G")) {
				iv_tdd_stdsignal_switch.setVisibility(View.GONE);
				iv_tdd_period_auto
						.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
			}
			mTDD_StdManual = false;
			break;
		default:
			break;
		}

		// Truncates to two decimals rather than rounding: "1.239" gives 123.9, floored to 123,
		// shown as "1.23". For negatives floor moves away from zero, so "-1.231" becomes "-1.24".
		// Gate period is shown as stored, without this truncation.
		mTDD_GateDelay = String.valueOf((double)Math.floor(
				Double.parseDouble(mTDD_GateDelay) * 100) / 100);
		mTDD_GateLength = String.valueOf((double)Math.floor(
				Double.parseDouble(mTDD_GateLength) * 100) / 100);

		tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
		tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
		tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");

		// The sequence row is only ever shown here, never hidden.
		if (mTDD_SeqPopEnabled == true) {
			rl_tdd_sequence.setVisibility(View.VISIBLE);
		}
		rl_tdd_sequence_icon.setVisibility(View.VISIBLE);

		if (mTDD_isGatedSweepOn) {
			iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
			rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
		} else {
			iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
			rl_specctrl_tdd_block.setVisibility(View.GONE);
		}
	}

}
