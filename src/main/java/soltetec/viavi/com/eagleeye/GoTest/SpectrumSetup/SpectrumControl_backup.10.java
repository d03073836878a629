/*
 * Drives a TDD gated sweep on connected test equipment from an Android screen, in one of two
 * command dialects picked by mTargetType: "CA4G" gets SWEE:GATE and KEYP commands through
 * sendEquipSetupSCPI, and any other target gets SPECtrum:GATEd commands through
 * sendEquip5GSetupSCPI. SetGatedSweepDefault fills the shared mTDD_* strings from default
 * SharedPreferences for a signal standard. The on/off, delay, length and period setters then read
 * those strings, send them as commands and mirror gate delay and gate end on mService.
 * setTDD_Exit_SCPI saves the strings back, tears down or reloads the sweep and refreshes the
 * measurement view.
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
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl_backup extends Activity {
	private ChartService_spectrum_control mService;
	private SocketServerService m_sockserver5G = null;
	/**
	 * Holds the gated sweep mode name ("MeasureSweep" or "MeasureZero") chosen by the non-CA4G
	 * branch of setGatedSweepOnOff.
	 */
	SpectrumSetupData m_specData = new SpectrumSetupData();
	private int m_nSendMsgType;
	private ViewFlipper btmFlipper;

	private float mMeasureBW = 1.0F;
	private int mTrackingPos = 250;
	private String mSpan = "";
	/**
	 * Any value other than "CA4G" takes the 5G branches; "CA5G" and "ONA" are also tested by name
	 * in setTDD_Exit_SCPI.
	 */
	private String mTargetType = "CA4G";
	private String mConType;
	private String strCmd;

	/**
	 * The span, RBW, VBW, gate delay, gate length and gate period are kept as decimal strings, so
	 * they can be put straight into commands and preferences and parsed with Double.parseDouble
	 * where a number is needed.
	 */
	private String mTDD_Span;
	private String mTDD_Rbw;
	private String mTDD_Vbw;
	private String mTDD_GateDelay;
	private String mTDD_GateLength;
	private String mTDD_GatePeriod;

	private boolean mTDD_StdManual;
	private boolean mTDD_isGPSLock;
	private boolean mTDD_SeqPopEnabled;
	private boolean mTDD_isGatedSweepOn;
	private boolean mTDD_isGatedSweepMode;

	/**
	 * Hundredths of the millisecond value sent in the gate commands: a delay of 2.5 ms is stored
	 * as 250.
	 */
	private int mGateDelay;
	private int mGateLength;
	private int mTDD_StdSignal;

	RelativeLayout rl_tdd_gatedsweep_status;
	RelativeLayout rl_specctrl_tdd_block;
	RelativeLayout rl_tdd_sequence_icon, rl_tdd_sequence;
	ImageView iv_tdd_switch;
	TextView tv_tdd_gateperiod_value;
	ImageView iv_tdd_period_auto;
	TextView tv_tdd_stdsignal_value;
	ImageView iv_tdd_stdsignal_switch;
	/**
	 * Loads span, RBW, VBW and gate timing for techStd from preferences, and reloads the on/off
	 * flag from "tdd_gatedsweep".
	 */
	public void SetGatedSweepDefault(int techStd){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 1 = " + mTDD_isGatedSweepOn);

		mTDD_isGatedSweepOn = SP.getBoolean("tdd_gatedsweep", false);
		Log.d("SpectrumControl", "#tdd SetGatedSweepDefault!!! ");
		Log.d("SpectrumControl", "#tdd mTDD_isGatedSweepOn 2 = " + mTDD_isGatedSweepOn);
		Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
		Log.d("SpectrumControl", "#tdd mTDD_GateDelay = " + mTDD_GateDelay);
		Log.d("SpectrumControl", "#tdd mTDD_GateLength  = " + mTDD_GateLength);
		Log.d("SpectrumControl", "#tdd mTDD_GatePeriod  = " + mTDD_GatePeriod);
		Log.d("SpectrumControl", "#tdd mTDD_Span 1 = " + mTDD_Span);
		Log.d("SpectrumControl", "#tdd mTDD_Rbw  = " + mTDD_Rbw);
		Log.d("SpectrumControl", "#tdd mTDD_Vbw  = " + mTDD_Vbw);
		Log.d("SpectrumControl", "#tdd techStd  = " + techStd);
		switch ( techStd ){
			case 0: //LTE
				// CA4G reads a per-standard span in MHz with default "30", and other targets share
				// one "tdd_span" key in Hz with default "30000000".
				if (mTargetType.equals("CA4G"))
					mTDD_Span = SP.getString("tdd_lte_span", "30");
				else
					mTDD_Span = SP.getString("tdd_span", "30000000");
				mTDD_Rbw = SP.getString("tdd_lte_rbw", "100");
				mTDD_Vbw = SP.getString("tdd_lte_vbw", "100");
				mTDD_GateDelay = SP.getString("tdd_lte_gate_delay", "1.3");
				mTDD_GateLength = SP.getString("tdd_lte_gate_length", "0.7");
				mTDD_GatePeriod = SP.getString("tdd_lte_gate_period", "10");
				try {
					if (mTargetType.equals("CA4G")) {
						// Parses as float and truncates to six decimals, so "30" becomes "30.0".
						mTDD_Span = String.valueOf(Math.floor(Float.parseFloat(mTDD_Span) * 1000000f) / 1000000);
					}
					// Delay and length are truncated, not rounded, to two decimals: "0.756" gives
					// 75.6, floor 75, then "0.75". A value that does not parse leaves every string
					// from that one on unchanged, because the catch swallows the exception.
					mTDD_GateDelay = String.valueOf(Math.floor(Float.parseFloat(mTDD_GateDelay) * 100f)/100);
					mTDD_GateLength = String.valueOf(Math.floor(Float.parseFloat(mTDD_GateLength) * 100f) / 100);
				}catch (Exception e1){e1.getStackTrace();}
				Log.d("SpectrumControl", "#tdd mTDD_Span 1-1 = " + mTDD_Span);
				break;
			case 1:// WIMAX
				if (mTargetType.equals("CA4G"))
					mTDD_Span = SP.getString("tdd_wimax_span", "30");
				else
					mTDD_Span = SP.getString("tdd_span", "30000000");
				mTDD_Rbw = SP.getString("tdd_wimax_rbw", "100");
				mTDD_Vbw = SP.getString("tdd_wimax_vbw", "100");
				mTDD_GateDelay = SP.getString("tdd_wimax_gate_delay", "3.8");
				mTDD_GateLength = SP.getString("tdd_wimax_gate_length", "0.5");
				mTDD_GatePeriod = SP.getString("tdd_wimax_gate_period", "5");
				try {
					if (mTargetType.equals("CA4G"))
						mTDD_Span = String.valueOf(Math.floor(Float.parseFloat(mTDD_Span) * 1000000f) / 1000000);
					mTDD_GateDelay = String.valueOf(Math.floor(Float.parseFloat(mTDD_GateDelay) * 100f)/100);
					mTDD_GateLength = String.valueOf(Math.floor(Float.parseFloat(mTDD_GateLength) * 100f)  / 100);
				}catch (Exception e1){e1.getStackTrace();}
				break;
			// Case 2 loads only span, RBW and VBW, and gate delay, gate length and period keep
			// their earlier values. The same holds for any techStd outside 0 to 2, where nothing
			// is loaded.
			case 2:
				if (mTargetType.equals("CA4G"))
					mTDD_Span = SP.getString("tdd_lte_span", "30");
				else
					mTDD_Span = SP.getString("tdd_span", "30000000");
				mTDD_Rbw = SP.getString("tdd_lte_rbw", "100");
				mTDD_Vbw = SP.getString("tdd_lte_vbw", "100");
				break;
		}
		Log.d("SpectrumControl", "#tdd mTDD_Span 2 = " + mTDD_Span + " / " + techStd);
		// Both strings must already hold numbers at this point, or parseDouble throws out of this
		// method.
		double mTDD_GateDelay_d = Double.parseDouble(mTDD_GateDelay);
		double mTDD_GateLength_d = Double.parseDouble(mTDD_GateLength);

		// Delay plus length must stay below 10: with 9.5 and 0.6 the sum is 10.1, so the length is
		// forced to "0". The defaults 1.3 and 0.7 sum to 2.0 and are kept.
		if((mTDD_GateDelay_d+mTDD_GateLength_d)>=10d){
			mTDD_GateLength = "0";
		}
	}

	/**
	 * Turns the stored MHz span and kHz bandwidths into Hz strings. Example: span "30.0" becomes
	 * "30000000.0" through "%.1f" in an English locale, and RBW "100" becomes "100000.0".
	 */
	public void setTDDDefaultValue(int techStd){

		String m_fTDDSpan;
		String m_fTDDRbw;
		String m_fTDDVbw;

		// mTDD_Span, mTDD_Rbw and mTDD_Vbw must all parse, so SetGatedSweepDefault has to run
		// first.
		m_fTDDSpan = String.format("%.1f", Double.parseDouble(mTDD_Span) * 1000000d);
		m_fTDDRbw = String.valueOf(Double.parseDouble(mTDD_Rbw) * 1000d);
		m_fTDDVbw = String.valueOf(Double.parseDouble(mTDD_Vbw) * 1000d);

		Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + m_fTDDSpan + ", " + m_fTDDRbw + " , " + m_fTDDVbw + ")");

		if (mTargetType.equals("CA4G")) {
			Log.d("SpectrumControl", "setTDDDefaultValue mSpan = " + mSpan);
			// For CA4G the span comes from mSpan when it holds a value, otherwise from mTDD_Span.
			if (!mSpan.isEmpty())
				m_fTDDSpan = String.format("%.1f", Double.parseDouble(mSpan) * 1000000d);
			Log.d("SpectrumControl", "#tdd setTDDDefaultValue Gated Sweep values! - " + techStd + " (" + m_fTDDSpan + ", " + m_fTDDRbw + " , " + m_fTDDVbw + ")");
			sendEquipGatedSweepPacket(m_fTDDSpan, m_fTDDRbw, m_fTDDVbw);
		} else {
			// The non-CA4G branch only builds command strings in strCmd and sends none of them.
			strCmd = "SPECtrum:GATE:FREQuency:SPAN " + m_fTDDSpan + " Hz";
			strCmd = "SPECtrum:RBW " + m_fTDDRbw;
			strCmd = "SPECtrum:VBW " + m_fTDDVbw;
		}
	}

	/**
	 * bMode is the current state: false switches the sweep on and true switches it off.
	 * mTDD_GateDelay and mTDD_GateLength must parse before anything else runs.
	 */
	public void setGatedSweepOnOff(boolean bMode) {
		String cmd;
		double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
		double m_fGateLength = Double.parseDouble(mTDD_GateLength);
		mService.setZeroSpanTime(10.0);
		if (mTargetType.equals("CA4G")) {
			// On CA4G nothing changes without a GPS lock: the method shows a toast and returns, so
			// the switch image and flag stay as they were.
			if (!mTDD_isGPSLock) {
				Toast.makeText(SpectrumControl_backup.this, R.string.specCtrl_toast_GPSlockfail2, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!bMode) {
				iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
				mTDD_isGatedSweepOn = true;

				// Span, RBW and VBW are sent before the gate timing and before the sweep is turned
				// ON.
				setTDDDefaultValue(mTDD_StdSignal);
				cmd = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
				sendEquipSetupSCPI(cmd, false);
				cmd = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
				sendEquipSetupSCPI(cmd, false);

				mService.setGateDelay(m_fGateDelay, false);
				// The chart gets the gate end point, not the length: delay 1.3 and length 0.7 give
				// 2.0.
				mService.setGateLength(m_fGateDelay + m_fGateLength, false);

				cmd = "SPEC:GATE:SWEEP ON";
				sendEquipSetupSCPI(cmd, false);

				// setTDD_Exit_SCPI runs after mTDD_isGatedSweepOn is set to true, so the
				// "tdd_gatedsweep" flag it saves is true. It also sends KEYP:PREV and KEYP:MODE,
				// refreshes the chart and blocks for one second.
				setTDD_Prev_SCPI();
				rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
				setTDD_Exit_SCPI(); // layout invisible
				rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
			} else {
				iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
				mTDD_isGatedSweepOn = false;

				cmd = "SPEC:GATE:SWEEP OFF";
				sendEquipSetupSCPI(cmd, false);

				rl_tdd_gatedsweep_status.setVisibility(View.GONE);
				rl_specctrl_tdd_block.setVisibility(View.GONE);
			}
		} else { // 5G
			if (!bMode) {
				iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
				mTDD_isGatedSweepOn = true;

				cmd = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
				sendEquip5GSetupSCPI(cmd, false);
				cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
				sendEquip5GSetupSCPI(cmd, false);

				mService.setGateDelay(m_fGateDelay, false);
				mService.setGateLength(m_fGateDelay + m_fGateLength, false);

				// The 5G sequence sets delay and length first, then switches the mode on and
				// selects MeasureSweep. Switching off selects MeasureZero instead.
				cmd = "SPECtrum:GATEd:SWEEp:MODE On";
				sendEquip5GSetupSCPI(cmd, false);
				cmd = "SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureSweep";
				sendEquip5GSetupSCPI(cmd, false);

				rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
				rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
				m_specData.setnGatedSweepMode("MeasureSweep");

			} else {
				iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
				mTDD_isGatedSweepOn = false;

				cmd = "SPECtrum:GATEd:SWEEp:MODE Off";
				sendEquip5GSetupSCPI(cmd, false);
				cmd = "SPECtrum:GATEd:SWEEp:MEASure:SELect MeasureZero";
				sendEquip5GSetupSCPI(cmd, false);

				rl_tdd_gatedsweep_status.setVisibility(View.GONE);
				rl_specctrl_tdd_block.setVisibility(View.GONE);
				m_specData.setnGatedSweepMode("MeasureZero");

			}
			Log.d("SpectrumControl", "#tdd setGatedSweepOnOff mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
		}
	}

	/**
	 * bMode true selects the automatic period with standard signal 0, and false selects the manual
	 * period with standard signal 2. Only the mode command is sent here; the period value itself
	 * goes through setTDD_GatedPeriod.
	 */
	public void setGatedPeriodAutoMan(boolean bMode) {
		String cmd;
		if (bMode) {
			iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
			tv_tdd_stdsignal_value.setVisibility(View.GONE);
			iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
			if (mTargetType.equals("CA4G"))
				cmd = "SWEE:GATE:PER:MODE 0";
			else
				cmd = "SPECtrum:GATEd:PERIod:TYPE Auto";
			mTDD_StdManual = false;
			setStdSignal(0);
		} else {
			iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
			tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
			iv_tdd_stdsignal_switch.setVisibility(View.GONE);
			if (mTargetType.equals("CA4G"))
				cmd = "SWEE:GATE:PER:MODE 1";
			else
				cmd = "SPECtrum:GATEd:PERIod:TYPE Manual";
			mTDD_StdManual = true;
			setStdSignal(2);
		}


		if (mTargetType.equals("CA4G")) {
			sendEquipSetupSCPI(cmd, false);
		} else {
			sendEquip5GSetupSCPI(cmd, false);
		}
	}

	/**
	 * The CA4G command is built first and replaced for other targets with the 5G syntax, which has
	 * no space before "ms".
	 */
	public void setTDD_GatedPeriod() {
		String cmd = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";
		if (mTargetType.equals("CA4G")) {
			sendEquipSetupSCPI(cmd, false);
		} else {
			cmd = "SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms";
			sendEquip5GSetupSCPI(cmd, false);
		}
		tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
	}

	/**
	 * Resends the length with the delay because the gate window is described by both. mService
	 * gets the delay first with false and again with true once the commands are out.
	 */
	public void setTDD_GatedDelay() {
		String cmd;
		double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
		mService.setZeroSpanTime(10.0);
		mService.setGateDelay(m_fGateDelay, false);
		cmd = "SWEE:GATE:DEL " + mTDD_GateDelay + " ms";
		if (mTargetType.equals("CA4G")) {
			sendEquipSetupSCPI(cmd, false);
		} else {
			cmd = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
			sendEquip5GSetupSCPI(cmd, false);
		}
		cmd = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
		if (mTargetType.equals("CA4G")) {
			sendEquipSetupSCPI(cmd, false);
		} else {
			cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
			sendEquip5GSetupSCPI(cmd, false);
		}
		mService.setGateDelay(m_fGateDelay, true);
		// Truncates through the int cast: a delay of 2.5 ms is stored as 250.
		mGateDelay = (int) (100.0 * m_fGateDelay);
	}

	/**
	 * Sends only the length, but mService gets the gate end (delay plus length) both before and
	 * after the command.
	 */
	public void setTDD_GatedLength() {
		String cmd;
		double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
		double m_fGateLength = Double.parseDouble(mTDD_GateLength);
		mService.setGateDelay(m_fGateDelay, false);
		mService.setGateLength(m_fGateDelay + m_fGateLength, false);
		cmd = "SWEE:GATE:LENG " + mTDD_GateLength + " ms";
		if (mTargetType.equals("CA4G")) {
			sendEquipSetupSCPI(cmd, false);
		} else {
			cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
			sendEquip5GSetupSCPI(cmd, false);
		}
		mService.setGateDelay(m_fGateDelay, true);
		mService.setGateLength(m_fGateDelay + m_fGateLength, true);
		mGateDelay = (int) (100.0 * m_fGateDelay);
		mGateLength = (int) (100.0 * m_fGateLength);
	}

	/**
	 * Puts the instrument into gated sweep mode. The calls are spaced by Thread.sleep, which
	 * blocks the calling thread for about 2.3 s, or about 2.7 s over USB.
	 */
	public void setTDD_Setting_SCPI() {
		if (mTargetType.equals("CA4G")) {
			sendEquipSetupSCPI("KEYP:MODE", false);
			sendEquipSetupSCPI("KEYP:SWEE", false);
			sendEquipSetupSCPI("KEYP:CUS6", true);
			sendEquipSetupSCPI("TRIG 2", false);
		} else {
			if (mConType.equals("usb")) {
				// Over USB each mode command is sent twice, 100 ms apart, and over other
				// connections once.
				for( int i=0;i<2;i++ ) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.getStackTrace();
					}
					sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
				}
			} else {
				sendEquip5GSetupSCPI("MODE spectrumAnalyzer", false);
			}

			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.getStackTrace();
			}
			// The 2000 ms pause follows the GPS trigger command, before the gatedSweep mode is
			// selected.
			sendEquip5GSetupSCPI("SPECtrum:TRIGger:MODE GPS", false);
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.getStackTrace();
			}
			if (mConType.equals("usb")) {		//loop
				for( int i=0;i<2;i++ ) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.getStackTrace();
					}
					sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
				}
			} else {
				sendEquip5GSetupSCPI("SPECtrum:MODE gatedSweep", false);
			}
		}
	}

	/**
	 * Always goes through the CA4G sender, whatever mTargetType is.
	 */
	public void setTDD_Prev_SCPI() {
		String cmd = "KEYP:PREV";
		sendEquipSetupSCPI(cmd, false);
	}

	/**
	 * Leaves the TDD setup: hides the sequence views, saves the current values, then either
	 * restores the sweep defaults or switches a 5G instrument back to interference analysis.
	 */
	public void setTDD_Exit_SCPI() {
		mService.setGateDelay(Double.parseDouble(mTDD_GateDelay), false);
		mService.setGateLength(Double.parseDouble(mTDD_GateDelay) + Double.parseDouble(mTDD_GateLength), false);

		rl_tdd_sequence_icon.setVisibility(View.GONE);
		rl_tdd_sequence.setVisibility(View.GONE);

		try { //Save
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// apply writes the in-memory preferences at once, so the SetGatedSweepDefault call
			// below already reads the "tdd_gatedsweep" value saved here.
			SharedPreferences.Editor mEdit1 = SP.edit();
			mEdit1.putString("tdd_span", mTDD_Span);
			mEdit1.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
			mEdit1.putString("tdd_gate_delay", mTDD_GateDelay);
			mEdit1.putString("tdd_gate_length", mTDD_GateLength);
			mEdit1.putString("tdd_gate_period", mTDD_GatePeriod);
			mEdit1.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
			mEdit1.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);
			mEdit1.apply();
		} catch (Exception e1) {
			Log.e("SpectrumControl", e1.toString());
		}

		Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_Span = " + mTDD_Span);
		Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_StdSignal = " + mTDD_StdSignal);
		Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateDelay = " + mTDD_GateDelay);
		Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GateLength = " + mTDD_GateLength);
		Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_GatePeriod = " + mTDD_GatePeriod);
		Log.d("SpectrumControl", "#tdd setTDD_Exit_SCPI  Save Value - mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

		String cmd;
		if (mTargetType.equals("CA4G")) {
			cmd = "KEYP:PREV";
			sendEquipSetupSCPI(cmd, false);
			cmd = "KEYP:MODE";
			sendEquipSetupSCPI(cmd, false);
		} else {    // 5G
			if (mTargetType.equals("ONA")) {
				// m_nSendMsgType is set before the ONA span query is sent; the query goes over the
				// wifi sender or, on other connections, the TMC sender.
				m_nSendMsgType = 23;
				if (mConType.equals("wifi"))
					sendEquip5GQuerySCPI("SPECtrum:GATE:FREQuency:SPAN?", true);
				else
					sendEquip5GQueryTMC("SPECtrum:GATE:FREQuency:SPAN?", true);
			}

			Log.d("SpectrumControl", "Gated Sweep Exit : " + mTDD_isGatedSweepOn);
			// While the sweep is still on, only the defaults are reloaded. Otherwise live feed
			// and, on wifi, the socket server are stopped and dropped before the instrument is
			// told to leave spectrum mode.
			if (mTDD_isGatedSweepOn) {
				SetGatedSweepDefault(mTDD_StdSignal);
			} else {
				mTDD_isGatedSweepMode = false;

				sendLiveFeedStopCmd();
				// tcp socket stop.
				if (mConType.equals("wifi")) {
					if (m_sockserver5G != null) {
						m_sockserver5G.setConnected(false);
						m_sockserver5G.closeSocket();
						m_sockserver5G = null;
					}
				}
				sendEquip5GSetupSCPI("SPECtrum:GATEd:TRIGger:MODE Internal", false);

				cmd = "MODE interferenceAnalyzer";
				sendEquip5GSetupSCPI(cmd, false);

				cmd = "INTERference:MODE spectrum";
				// The interference spectrum mode command is sent three times for CA5G, twice for
				// ONA and not at all for other non-CA4G targets.
				if (mTargetType.equals("CA5G")) {
					for (int i = 0; i < 3; i++)
						sendEquip5GSetupSCPI(cmd, false);
				} else if (mTargetType.equals("ONA")) {
					for (int i = 0; i < 2; i++)
						sendEquip5GSetupSCPI(cmd, false);
				}
				sendServerSocketInformation();
			}
		}


		Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mMeasureBW);
		Log.d("SpectrumControl", " ----------------> tdd exit -> tracking refresh measure mode = " + mTrackingPos);
		// The 1000 ms pause separates the first refresh from the CA4G chart request. Targets other
		// than CA4G get a second refreshMeasureMode after the bottom flipper is back on its first
		// child.
		refreshMeasureMode();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			e.getStackTrace();
		}
		if (mTargetType.equals("CA4G"))
			requestEquipSetupForRefreshChart();
		btmFlipper.setDisplayedChild(0);
		if (!mTargetType.equals("CA4G")) {
			refreshMeasureMode();
		}
	}
}
