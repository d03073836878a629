/*
 * Holds spectrum analyzer settings as strings and keeps them consistent: changing one frequency
 * value recomputes the others, and auto RBW and VBW values are derived from the span. Every update
 * writes the new values into both the string fields and the shared m_specData object, then passes
 * m_specData to updateChart5G. updateSpectrumValue is the central dispatcher, keyed by the STR_*
 * type strings. It checks derived frequencies against a 9 kHz floor and a 6 GHz ceiling, and it
 * calls updateBWAuto when the span or a bandwidth mode changes. updateMarkerValue does the same
 * frequency arithmetic without limits and without touching the span, while updatePreamp sends
 * preamp commands and then routes the new state through updateSpectrumValue.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl_backup extends Activity
{
	private String strCmd;
	private int mSweepMode = 0;

	/**
	 * The single settings object shared by every update path. Each path mutates it in step with
	 * the matching string field before it is handed to updateChart5G.
	 */
	SpectrumSetupData m_specData = new SpectrumSetupData();

	String STR_CENTERFREQ;
	String STR_STARTFREQ;
	String STR_STOPFREQ;
	String STR_SPAN;
	String STR_RBW;
	String STR_VBW;
	String STR_PREAMP;
	String STR_PREAMP2;
	String STR_REF;
	String STR_SCALE;
	String STR_ATTEN;
	String STR_ATTENMODE;
	String STR_VBWRBW;
	String STR_RBWMODE;
	String STR_VBWMODE;
	String STR_AVERAGE;
	String STR_SWEEP;
	String STR_EXTOFF;
	String STR_EXTOFFMODE;

	/**
	 * Frequencies, span and bandwidths are stored as Hz strings formatted by a US-locale
	 * NumberFormat without grouping, so they parse back with Double.parseDouble or BigDecimal.
	 */
	private String mCenterFreq = "";
	private String mStartFreq = "";
	private String mStopFreq = "";
	private String mSpan = "";
	private String mRBW = "100000";
	private String mRefLevel = "0";
	private String mScale = "10";
	private String mPreamp = "0";
	private String mPreamp2 = "0";
	private String mAtten = "0";
	private String mExoff = "0";
	private String mAttenMode = "0"; // 0: Auto / 1: Manual
	private String mExoffMode = "0";
	private String mRBWMode = "0";
	private String mVBW = "0";
	private String mVBWMode = "0";
	private String mVBWRBW = "1";
	private String mAVG = "0";
	private String mSweep = "0";
	private String mGatedSweepMode = "1";

	ImageView iv_amp_preamp;
	private String mTDD_Span;
	/**
	 * When true, a span change is stored as the gate span (mTDD_Span / setLiSpanGate) instead of
	 * mSpan.
	 */
	private boolean mTDD_isGatedSweepOn;

	/**
	 * Toggles the first preamp. Turning it on is refused with a toast when attenuation exceeds 20,
	 * and in that case no command is sent and nothing is stored. The same state goes out under
	 * both the INTERference and SPECtrum command trees. It is then stored as "On" or "Off" through
	 * updateSpectrumValue, so the next call flips it back. mAtten must hold an integer string or
	 * parseInt throws.
	 */
	public void updatePreamp() {
		String value;
		if (mPreamp.equals("Off")) {
			int att = Integer.parseInt(mAtten);
			if (att > 20) {
				Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp_ca5g, Toast.LENGTH_LONG).show();
				return;
			}

			iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
			strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
			Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
			sendEquip5GPacket("nPreampMode", strCmd , 2, null);
			strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
			sendEquip5GPacket("nPreampMode", "SPECtrum:AMPlitude:PREAmp:FIRSt On", 2, null);
			value = "On";
		}
		else
		{
			iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
			strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
			Log.d("SpectrumControl", ">> 5G SCPI --> " + strCmd);
			sendEquip5GPacket("nPreampMode", strCmd, 2, null);
			strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
			sendEquip5GPacket("nPreampMode", "SPECtrum:AMPlitude:PREAmp:FIRSt Off", 2, null);
			value = "Off";
		}
		updateSpectrumValue(STR_PREAMP, value);
		Log.d("SpectrumControl", " >> SpectrumControl preamp value = " + value + " / " + mPreamp);
	}

	/**
	 * Recomputes whichever of RBW and VBW is in "Auto" mode. RBW is derived from the span passed
	 * in, and VBW from the possibly just-updated mRBW, so RBW must be computed first. Values are
	 * scaled by 0.000001 before findBWStep and by 1,000,000 after it. For example, a span of
	 * 10,000,000 gives 100,000 before scaling and passes 0.1 to findBWStep.
	 */
	public void updateBWAuto(String strValue) {

		BigDecimal bValue = new BigDecimal(strValue);
		double dfValue = bValue.doubleValue();
		double fcalBW ;
		String strCalValue;

		if (mRBWMode.equals("Auto")) {
			fcalBW = dfValue * 0.01;
			Log.d("SpectrumControl", "Calculated bef RBW = " + fcalBW);

			fcalBW = fcalBW * 0.000001;
			double fCalBW = EagleeyeUtils.findBWStep(fcalBW, 3, 0.001);
			strCalValue = String.valueOf(fCalBW * 1000000);
			Log.d("SpectrumControl","Calculated after RBW = " + strCalValue );
			mRBW = strCalValue;
			m_specData.setnRBW(mRBW);
		}

		if (mVBWMode.equals("Auto")) {
			fcalBW = Double.parseDouble(mRBW);
			// The VBW target is RBW times the VBW/RBW ratio. A ratio of "1" with RBW 100000 passes
			// 0.1 to findBWStep, with the current RBW as its second argument.
			double fdRatio = Double.parseDouble(mVBWRBW);
			fcalBW = fcalBW * fdRatio ;
			Log.d("SpectrumControl", "Calculated bef VBW = " + fcalBW);

			fcalBW = fcalBW * 0.000001;
			double fCalBW = EagleeyeUtils.findBWStep(fcalBW, Double.parseDouble(mRBW), 0.000001);
			strCalValue = String.valueOf(fCalBW * 1000000);
			Log.d("SpectrumControl", "Calculated after VBW = " + strCalValue);
			mVBW = strCalValue;
			m_specData.setnVBW(mVBW);
		}
	}



	/**
	 * Moves the displayed frequency window around a new center, start or stop while keeping mSpan
	 * fixed, with no 9 kHz or 6 GHz limits. For example, center 1,000,000,000 with span 20,000,000
	 * gives start 990,000,000 and stop 1,010,000,000.
	 */
	public void updateMarkerValue(String strType, String strValue) {
		double dfValue =0;
		double dCal = 0;
		double dSpanVal = Double.parseDouble(mSpan);
		// NumberFormat.getInstance keeps at most three fraction digits, so stored strings are
		// rounded to that precision.
		NumberFormat f = NumberFormat.getInstance(Locale.US);
		f.setGroupingUsed(false);


		try {

			if (strType.equals(STR_CENTERFREQ)) {
				BigDecimal bValue = new BigDecimal(strValue);
				dfValue = bValue.doubleValue();
				Log.d("SpectrumControl", "cal_marker center = " + f.format(dfValue) + " / " + f.format(dSpanVal));

				mCenterFreq = f.format(dfValue) ;
				m_specData.setLiCenterFreq(mCenterFreq);

				dCal = dfValue - (dSpanVal * 0.5);
				mStartFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_marker Center->mStartFreq = " + mStartFreq);
				m_specData.setLiStartFreq(mStartFreq);

				dCal = dfValue + (0.5 * dSpanVal);
				mStopFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_marker Center->mStopFreq = " + mStopFreq);
				m_specData.setLiStopFreq(mStopFreq);

			}
			if (strType.equals(STR_STARTFREQ)) {

				BigDecimal bValue = new BigDecimal(strValue);
				dfValue = bValue.doubleValue();
				Log.d("SpectrumControl", "cal_marker input = " + f.format(dfValue) + " / " + dSpanVal);

				mStartFreq = f.format(dfValue) ;
				m_specData.setLiStartFreq(mStartFreq);

				dCal = dfValue + (dSpanVal/2.0);
				mCenterFreq = f.format(dCal) ;
				m_specData.setLiCenterFreq(mCenterFreq);
				Log.d("SpectrumControl", "cal_marker start->mCenterFreq = " + mCenterFreq);

				dCal = dfValue + dSpanVal;
				mStopFreq = f.format(dCal) ;
				m_specData.setLiStopFreq(mStopFreq);
				Log.d("SpectrumControl", "cal_marker start->mStopFreq = " + mStopFreq);

			}

			if (strType.equals(STR_STOPFREQ)) {

				BigDecimal bValue = new BigDecimal(strValue);
				dfValue = bValue.doubleValue();
				Log.d("SpectrumControl", "cal_marker input = " + f.format(dfValue) + " / " + dSpanVal);

				mStopFreq = f.format(dfValue) ;
				m_specData.setLiStopFreq(mStopFreq);

				dCal = dfValue - (dSpanVal/2.0);
				mCenterFreq = f.format(dCal) ;
				m_specData.setLiCenterFreq(mCenterFreq);
				Log.d("SpectrumControl", "cal_marker stop->mCenterFreq = " + mCenterFreq);

				dCal = dfValue - dSpanVal;
				mStartFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_marker stop->mStartFreq = " + mStartFreq);
				m_specData.setLiStartFreq(mStartFreq);
			}


		} catch (NumberFormatException e) {
			Log.d("SpectrumControl", " updateMarkerValue #Err " + e.getMessage());
		}
		updateChart5G(m_specData);
	}

	/**
	 * Applies one setting, named by strType, and recomputes the values that depend on it.
	 * mStartFreq, mStopFreq, mCenterFreq and mSpan are parsed before the try block, so each must
	 * already hold a number or the NumberFormatException reaches the caller. Those parsed values
	 * are the pre-change ones that the frequency branches work from.
	 */
	public void updateSpectrumValue(String strType, String strValue) {
		double dfValue = 0;
		double dCal = 0;
		double dScale_mas = 6000000000.0D; // upper frequency limit
		double dStartFVal = Double.parseDouble(mStartFreq);
		double dStopFVal = Double.parseDouble(mStopFreq);
		double dCenterFVal = Double.parseDouble(mCenterFreq);
		double dSpanVal = Double.parseDouble(mSpan);
		String strCalValue;
		double fcalBW;
		double fCalBW;
		double fdRatio;
		Log.d("SpectrumControl", "updateSpectrumValue = " + strType + " / " + strValue);

		NumberFormat f = NumberFormat.getInstance(Locale.US);
		f.setGroupingUsed(false);

		try {

			if (strType.equals(STR_CENTERFREQ)) {

				BigDecimal bValue = new BigDecimal(strValue);
				dfValue = bValue.doubleValue();
				Log.d("SpectrumControl", "cal_freq center = " + f.format(dfValue) + " / " + f.format(dSpanVal));

				mCenterFreq = f.format(dfValue) ;
				m_specData.setLiCenterFreq(mCenterFreq);

				// If the current span would push stop above 6 GHz, the span shrinks to twice the
				// distance from center to 6 GHz. For example, center 5,990,000,000 with span
				// 40,000,000 becomes span 20,000,000, giving start 5,980,000,000 and stop
				// 6,000,000,000. Re-parsing mSpan keeps later math equal to the stored, rounded
				// string.
				dCal = dfValue + (dSpanVal * 0.5);
				if (dCal > dScale_mas) {
					dSpanVal = dScale_mas - dfValue;
					dSpanVal = dSpanVal * 2.0;
					mSpan = f.format(dSpanVal);
					Log.d("SpectrumControl", "cal_freq Center->mSpan = " + mSpan);
					m_specData.setLiSpan(mSpan);
					dSpanVal = Double.parseDouble(mSpan);
				}

				dCal = dfValue - (dSpanVal * 0.5);
				if (dCal < 9000.0D) { // 9 kHz ~ 6 GHz
					dCal = 9000.0D;
				} else if (dCal > 5999999000.0D) {
					dCal =  5999999000.0D;
				}
				mStartFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_freq Center->mStartFreq = " + mStartFreq);
				m_specData.setLiStartFreq(mStartFreq);

				dCal = dfValue + (dSpanVal * 0.5);
				if (dCal > dScale_mas) {
					dCal = dScale_mas;
				}
				mStopFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_freq Center->mStopFreq = " + mStopFreq);
				m_specData.setLiStopFreq(mStopFreq);
			}

			if (strType.equals(STR_STARTFREQ)) {

				BigDecimal bValue = new BigDecimal(strValue);
				dfValue = bValue.doubleValue();
				mStartFreq = f.format(dfValue) ;
				m_specData.setLiStartFreq(mStartFreq);
				
				Log.d("SpectrumControl", "cal_freq start->mSpan = " + dStopFVal + " / " + dfValue);
				// A start at or above the old stop falls back to a 1000 Hz span. For example, old
				// stop 100,000,000 and new start 120,000,000 give center 120,000,500 and stop
				// 120,001,000.
				if (dStopFVal > dfValue) {
					dSpanVal  = dStopFVal - dfValue;
				} else {
					dSpanVal  = 1000.0;
				}
				mSpan = f.format(dSpanVal);
				m_specData.setLiSpan(mSpan);
				Log.d("SpectrumControl", "cal_freq start->mSpan = " + mSpan);

				updateBWAuto(mSpan);

				dCal = dfValue + (dSpanVal /2.0);
				mCenterFreq = f.format(dCal) ;
				m_specData.setLiCenterFreq(mCenterFreq);
				Log.d("SpectrumControl", "cal_freq start->mCenterFreq = " + mCenterFreq);

				dCal = dfValue + dSpanVal ;
				if (dCal > dScale_mas) {
					dCal = dScale_mas;
				}
				mStopFreq = f.format(dCal) ;
				m_specData.setLiStopFreq(mStopFreq);
				Log.d("SpectrumControl", "cal_freq start->mStopFreq = " + mStopFreq);
			}

			if (strType.equals(STR_STOPFREQ)) {

				BigDecimal bValue = new BigDecimal(strValue);
				dfValue = bValue.doubleValue();
				mStopFreq = f.format(dfValue) ;
				m_specData.setLiStopFreq(mStopFreq);
				
				// Mirrors the start case: a stop at or below the old start gives a 1000 Hz span.
				// Here only the derived start is clamped to 9 kHz, and the center is not limited.
				if (dStartFVal < dfValue) {
					dSpanVal = dfValue - dStartFVal;
				} else {
					dSpanVal = 1000.0;
				}

				mSpan = f.format(dSpanVal);
				m_specData.setLiSpan(mSpan);
				Log.d("SpectrumControl", "cal_freq stop->mSpan = " + mSpan);
				updateBWAuto(mSpan);

				dCal = dfValue - (dSpanVal/2.0);
				mCenterFreq = f.format(dCal) ;
				m_specData.setLiCenterFreq(mCenterFreq);
				Log.d("SpectrumControl", "cal_freq stop->mCenterFreq = " + mCenterFreq);

				dCal = dfValue - dSpanVal;
				if (dCal < 9000.0D) {
					dCal = 9000.0D;
				}
				mStartFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_freq stop->mStartFreq = " + mStartFreq);
				m_specData.setLiStartFreq(mStartFreq);
			}

			if (strType.equals(STR_SPAN)) {

				BigDecimal bValue = new BigDecimal(strValue);
				dfValue = bValue.doubleValue();

				// In gated sweep mode only the gate span is stored, but the new value still drives
				// the start, stop and bandwidth math below.
				if(mTDD_isGatedSweepOn) {
					Log.d("SpectrumControl", "cal_freq input tdd dfValue = " + dfValue);
					strValue = f.format(dfValue);
					mTDD_Span = strValue;
					m_specData.setLiSpanGate(strValue);
					Log.d("SpectrumControl", "cal_freq input tdd span = " + strValue);
				}
				else {
					mSpan = f.format(dfValue);
					m_specData.setLiSpan(mSpan);
				}

				// The start is floored at 9 kHz, and the stop is placed one span above it and then
				// capped at 6 GHz. The center is recomputed from the final start, so it can move.
				// For example, center 100,000,000 with span 300,000,000 gives start 9,000, stop
				// 300,009,000 and center 150,009,000.
				dCal = dCenterFVal - (dfValue * 0.5);
				if (dCal < 9000.0D) { // 9 kHz ~ 6 GHz
					dCal = 9000.0D;
				}
				mStartFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
				m_specData.setLiStartFreq(mStartFreq);
				double dCalStop = dCal + dfValue ;
				if (dCalStop > dScale_mas) {
					dCalStop = dScale_mas;
					// When the stop is capped, the start is pulled back a full span below 6 GHz.
					// For example, center 5,900,000,000 with span 400,000,000 gives start
					// 5,600,000,000 and center 5,800,000,000.
					dCal = dCalStop - dfValue;
					mStartFreq = f.format(dCal) ;
					Log.d("SpectrumControl", "cal_freq span->Start Freq = " + mStartFreq);
					m_specData.setLiStartFreq(mStartFreq);
				}
				mStopFreq = f.format(dCalStop) ;
				Log.d("SpectrumControl", "cal_freq span->Stop Freq = " + mStopFreq);
				m_specData.setLiStopFreq(mStopFreq);

				dCal = dCal + (0.5 * dfValue);
				mCenterFreq = f.format(dCal) ;
				Log.d("SpectrumControl", "cal_freq span->Center Freq = " + mCenterFreq);
				m_specData.setLiCenterFreq(mCenterFreq);

				// Same auto RBW and VBW derivation as updateBWAuto, but driven by the new span
				// value directly, which in gated mode differs from mSpan.
				if (mRBWMode.equals("Auto")) {
					dCal = dfValue * 0.01;
					Log.d("SpectrumControl", "Calculated bef BW = " + dCal);
					dCal = dCal * 0.000001;
					fcalBW = EagleeyeUtils.findBWStep(dCal, 3, 0.001);
					strCalValue = String.valueOf(fcalBW * 1000000);
					Log.d("SpectrumControl","Calculated after RBW = " + strCalValue );
					mRBW = strCalValue;
					m_specData.setnRBW(mRBW);
				}

				if (mVBWMode.equals("Auto")) {

					fcalBW = Double.parseDouble(mRBW);
					fdRatio = Double.parseDouble(mVBWRBW);
					fcalBW = fcalBW * fdRatio * 0.000001;
					fCalBW = EagleeyeUtils.findBWStep(fcalBW, Double.parseDouble(mRBW), 0.000001);
					strCalValue = String.valueOf(fCalBW * 1000000);
					Log.d("SpectrumControl", "Calculated after VBW = " + strCalValue);
					mVBW = strCalValue;
					m_specData.setnVBW(mVBW);
					
				}
			}

		} catch (NumberFormatException e) {
			Log.d("SpectrumControl", " updateSpectrumValue #Err " + e.getMessage());
		}



		if (strType.equals(STR_REF)) {
			mRefLevel = strValue;
			m_specData.setfRefLevel(mRefLevel);
		}


		if (strType.equals(STR_SCALE)) {
			mScale = strValue;
			m_specData.setnScaleDiv(mScale);
		}

		if (strType.equals(STR_PREAMP)) {
			mPreamp = strValue;
			m_specData.setnPreampMode(mPreamp);

		}

		if (strType.equals(STR_PREAMP2)) {
			mPreamp2 = strValue;
			m_specData.setnPreamp2Mode(mPreamp2);

		}

		if (strType.equals(STR_ATTEN)) {
			mAtten = strValue;
			m_specData.setnAttenuation(mAtten);
		}

		// Only "Manual" selects mode "1"; any other text, including "Auto", stores "0".
		if (strType.equals(STR_ATTENMODE)) {
			if (strValue.equals("Manual")) {
				mAttenMode = "1";
			} else {
				mAttenMode = "0";
			}
			m_specData.setnAttenuationMode(mAttenMode);
		}
		if (strType.equals(STR_EXTOFF)) {
			mExoff = strValue;
			m_specData.setfExternalOffset(mExoff);
		}

		if (strType.equals(STR_EXTOFFMODE)) {
			mExoffMode = strValue;
			m_specData.setnExternalOffsetMode(mExoffMode);
		}

		// A manual RBW change refreshes VBW when VBW is auto, because the auto VBW is derived from
		// RBW.
		if (strType.equals(STR_RBW)) {
			mRBW = strValue;
			m_specData.setnRBW(mRBW);
			if (mVBWMode.equals("Auto")) {
				updateBWAuto(mSpan);
			}
		}

		if (strType.equals(STR_VBW)) {
			mVBW = strValue;
			m_specData.setnVBW(mVBW);
		}

		if (strType.equals(STR_RBWMODE)) {
			mRBWMode = strValue;
			m_specData.setnRBWMode(mRBWMode);
			// Switching a bandwidth mode to "Auto" immediately recomputes it from the current
			// mSpan. Switching to manual leaves the last value in place.
			if (mRBWMode.equals("Auto")) {
				updateBWAuto(mSpan);
			}
		}

		if (strType.equals(STR_VBWMODE)) {
			mVBWMode = strValue;
			m_specData.setnVBWMode(mVBWMode);
			if (mVBWMode.equals("Auto")) {
				updateBWAuto(mSpan);
			}
		}

		if (strType.equals(STR_VBWRBW)) {
			mVBWRBW = strValue;
			Log.d("SpectrumControl", "input mRBWVBW = " + mVBWRBW);
			m_specData.setnVBWRBW(mVBWRBW);
			if (mVBWMode.equals("Auto")) {
				updateBWAuto(mSpan);
			}
		}

		if (strType.equals(STR_AVERAGE)) {
			mAVG = strValue;
			m_specData.setnAverage(mAVG);
		}

		if (strType.equals(STR_SWEEP)) {

			mSweep = strValue;

			// The label is converted to a numeric mode: "Normal" is 0 and any other text is 1.
			// mSweep then stores that number, replacing the raw label assigned just above.
			if (strValue.equals("Normal")) {
				mSweepMode = 0;
			} else {
				mSweepMode = 1;
			}

			mSweep = String.valueOf(mSweepMode);
			Log.d("SpectrumControl", "updateSpectrumValue mSweepMode = " + mSweepMode + " / " + mSweep + " / " + strValue);

			m_specData.setnSweepMode(mSweep);
		}

		// The gated sweep mode is read back from m_specData rather than set here, so it reflects
		// whatever the settings object currently holds.
		mGatedSweepMode = m_specData.getnGatedSweepMode();

		Log.d("SpectrumControl", "updateSpectrumValue mSpan = " + m_specData.getLiSpan());

		updateChart5G(m_specData);
	}

	/**
	 * Formats a Float without exponent notation or trailing zeros, for example 1.50f becomes "1.5"
	 * and 100f becomes "100". NaN and infinities use Float.toString, and null returns null. Zero,
	 * including -0.0, returns "0" before reaching BigDecimal.
	 */
	public static String FloatToString(final Float number) {
		if (number == null) {
			return null;

		} else if (number.isNaN() || number.isInfinite()) {
			return number.toString();
		} else if (number.floatValue() == 0) {
			return "0";

		} else {
			final BigDecimal big = new BigDecimal(number.toString());
			return big.stripTrailingZeros().toPlainString();
		}
	}

}
