package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.EagleEyeConnectionMain;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * SpectrumControl.java
 * Spectrum mode control screen.
 *
 */
public class SpectrumControl extends AppCompatActivity {
	/**
	 * Divisor for Hz-to-MHz conversions. Dividing by a power of ten always has a terminating
	 * result, so divide() without a scale never throws here; 2500000 becomes 2.5.
	 */
	private static final BigDecimal MHZ = new BigDecimal("1000000");

	// Keypad View
	private ViewFlipper btmFlipper;
	private ProgressDialog mConnectDialog;
	private AlertDialog mUsbConnectLostDialog = null;
	private TextView tv_keypad_value;
	private TextView tv_keypad_title;
	private TextView tv_keypad_unit;
	private ImageView iv_keypad_hz;
	private ImageView iv_keypad_khz;
	private ImageView iv_keypad_mhz;
	private ImageView iv_keypad_ghz;
	private ImageView iv_keypad_dot;
	private ImageView iv_keypad_minus;
	private ImageView iv_peak_always;

	final Context mContext = this;

	//State param
	private int mPowerLimit_current = -50;

	private int mMeasureMode = 0;
	private float mMeasureBW = 1;
	private TextView tv_center1, tv_span1, tv_start1, tv_stop1;
	private Typeface robo_bold, robo_medium;
	private ChartService_spectrum_control mSpectrumChartService;
	private RelativeLayout rl_spc_chp_bar;
	private TextView tv_tdd_tagssync;

	//Marker
	private int mMarkerActiveCnt = 0;  //number of active marker
	private int mMarkerActiveNo = 0;
	/**
	 * Both arrays are indexed by mMarkerActiveNo, so marker numbers must stay in 0..5.
	 */
	private boolean mMarkerAlwaysPeak[] = new boolean[6];
	private int mMarkerPosition[] = new int[6];
	private int mConnectTimeoutRetriesLeft = 3;

	//Status
	boolean mStatusConnected = false;

	//Measurement parameters
	private String mSetupFileRoot = "";
	private String mLoadFilename = "";
	private String mSensitivity_Span = "";
	private String mSensitivity_Rbw = "";
	private String mSensitivity_RbwMode = "";
	private String mSensitivity_Atten = "";
	private String mSensitivity_Preamp = "";
	private String mSensitivity_Sweep = "";
	/**
	 * Frequencies, span and bandwidths are kept as decimal strings in Hz.
	 */
	private String mCenterFreq = "100000000";
	private String mStartFreq = "9900000";
	private String mStopFreq = "11000000";
	private String mSpan	= "1000000";
	private String mRBW			= "100000";
	private String mVBW		 	= "0";
	private String mRefLevel 	= "0";
	private String mScale		= "10";
	private String mAutoPreamp	= "On";
	private String mPreamp		= "Off";
	private String mPreamp2		= "Off";
	private String mAtten  		= "0";
	private String mExtOff  	= "0";
	private String mExtOffMode	= "Off";
	private String mVBWRBW  	= "1";
	private String mAverage  	= "0";
	private String mSweep	  	= "0";
	String STR_MARKER_SET;

	// Trace data
	Trace mTraceForMarker = null;

	//KeyPad
	public int mKeypayCallViewNo = 2;
	public int mKeypayType = 0;
	/**
	 * While true, the next digit replaces the shown value instead of extending it.
	 */
	public boolean mKeypayFirstEdit = true;

	private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
		@Override
		public boolean isNetwork() {
			// Network transport only when the connection type equals "wifi" exactly
			// (case-sensitive).
			return mInstrumentConnectionType.equals("wifi");
		}
	});

	private void showMarkerKeypad(int i) {

		// start + span / 500 * pos(0 - 500)
		long curFreq = parseLongSafe(mStartFreq) + parseLongSafe(mSpan) / 500l * mSpectrumChartService.getActiveMarkerXvalue(i);
		// The span is divided by 500 in integer arithmetic before scaling, so any remainder is
		// dropped. With start 9900000, span 1000000 and position 250, the result is 9900000 + 2000
		// * 250 = 10400000.
		showKeypad(7
				, STR_MARKER_SET
				, "MHz"
				, 18
				, String.valueOf(curFreq));
	}

	/**
	 * Does nothing while no marker is active. Moving a marker by hand clears its always-peak
	 * setting, both in the flag array and in the chart.
	 */
	private void markerStep(int dir) {

		if (mMarkerActiveCnt == 0) {
			return;
		}

		int position = 0;
		if (mMarkerAlwaysPeak[mMarkerActiveNo]) {
			iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
			mMarkerAlwaysPeak[mMarkerActiveNo] = false;
			mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, false);
		}

		position = mSpectrumChartService.getActiveMarkerXvalue(mMarkerActiveNo);
		position = (dir == 0) ? (position - 1) : (position + 1);
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker step, marker = " + mMarkerActiveNo + ", position = " + position);
		// Chart positions run from 0 to 500 (501 points). A step past either end is held at the
		// end.
		if (position <= 0) position = 0;
		if (position >= 501) position = 500;

		try {
			mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, position);
			mMarkerPosition[mMarkerActiveNo] = position;
		} catch (Exception e) {
			return;
		}
		return;
	}

	/**
	 * Unlike markerStep, this neither checks for an active marker nor clears always-peak.
	 */
	private void markerStepRepeat(int dir) {

		int position = mSpectrumChartService.getActiveMarkerXvalue(mMarkerActiveNo);
		position = (dir == 0) ? (position - 1) : (position + 1);
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker step repeat, marker = " + mMarkerActiveNo + ", position = " + position);
		if (position <= 0) position = 0;
		if (position >= 501) position = 500;

		try {
			mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, position);
			mMarkerPosition[mMarkerActiveNo] = position;
		} catch (Exception e) {
			return;
		}
		return;
	}

	/**
	 * Type 0 reads the current trace and is bounds-checked, returning 0 when out of range. Types 1
	 * and 2 index the chart's min and max arrays without a check. Any other type returns 0.
	 */
	private double markerReadLevel(int index, int peakType) {
		double value = 0;
		switch (peakType) {
			case 0:
				if (mTraceForMarker == null) return 0;
				float[] data = mTraceForMarker.getFloatData();
				if ((index < 0) || (index >= data.length))
					value = 0;
				else
					value = data[index];
				break;
			case 1:
				value = mSpectrumChartService.getMinData()[index];
				break;
			case 2:
				value = mSpectrumChartService.getMaxData()[index];
				break;
		}
		return value;
	}

	private void rejectKeypadValue(final BigDecimal value, final int messageId) {
		rejectKeypadValueKeepingText(value, messageId);
		tv_keypad_value.setText("");
	}

	private void rejectKeypadValue(final BigDecimal value, final int messageId, final int arg1, final int arg2) {
		rejectKeypadValueKeepingText(value, messageId, arg1, arg2);
		tv_keypad_value.setText("");
	}

	private void rejectKeypadValue(final BigDecimal value, final int messageId, final double arg1, final double arg2) {
		rejectKeypadValueKeepingText(value, messageId, arg1, arg2);
		tv_keypad_value.setText("");
	}

	private void rejectKeypadValueKeepingText(final BigDecimal value, final int messageId) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad value out of range = " + value.doubleValue());
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	}

	private void rejectKeypadValueKeepingText(final BigDecimal value, final int messageId, final int arg1, final int arg2) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad value out of range = " + value.doubleValue());
		Toast.makeText(this, getString(messageId, arg1, arg2), Toast.LENGTH_LONG).show();
	}

	private void rejectKeypadValueKeepingText(final BigDecimal value, final int messageId, final double arg1, final double arg2) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad value out of range = " + value.doubleValue());
		Toast.makeText(this, getString(messageId, arg1, arg2), Toast.LENGTH_LONG).show();
	}

	public void stepKeypadValue(boolean increase) {
		// Spaces are removed because the formatter below uses a space as its grouping separator.
		// The value is truncated to an int, so "1 234.56" steps up to "1 235.00". Empty text
		// throws NumberFormatException to the caller.
		final int value = (int) Float.parseFloat(tv_keypad_value.getText().toString().replace(" ", "").trim());
		long newValue;
		if (increase)
			newValue = value + 1;
		else
			newValue = value - 1;

		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setGroupingSeparator(' ');
		DecimalFormat formatter = new DecimalFormat("#,###.00", dfs);
		final String formatValue = formatter.format(newValue);
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				tv_keypad_value.setText(formatValue);
			}
		});

		mKeypayFirstEdit = false;
	}

	public void showKeypad(int nViewNo, String title, String unit, int type, String value) {
		// The value must be a plain decimal string, otherwise this throws before any view is
		// changed. Frequency types show the MHz form, overwriting the raw value set just below.
		final BigDecimal bdInitValue = new BigDecimal(value);
		final BigDecimal bdMhzValue = bdInitValue.divide(MHZ);
		tv_keypad_title.setText(title);
		tv_keypad_value.setText(bdInitValue.toPlainString());
		tv_keypad_unit.setText(unit);
		iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
		iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
		iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
		iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
		iv_keypad_dot.setEnabled(true);
		btmFlipper.setDisplayedChild(1);
		mKeypayCallViewNo = nViewNo;
		mKeypayFirstEdit = true;
		mKeypayType = type;
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad " + title.replace("\n", " ") + " = " + value + ", type = " + type);

		// Types not listed leave the unit buttons and the minus button as the previous keypad left
		// them.
		switch(type) {
			case 1:
			case 11:
			case 12:
			case 13:
			case 14:
			case 17:
			case 27:
			case 28:
				showFrequencyKeypad(bdMhzValue, false, true);
				break;
			case 2:
			case 5:
				showNumericKeypad(true, true);
				break;
			case 3:
			case 9:
				showNumericKeypad(true, false);
				break;
			case 4:
			case 8:
			case 16:
			case 7:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 38:
			case 39:
				showNumericKeypad(false, false);
				break;
			case 6:
				showFrequencyKeypad(bdMhzValue, false, false);
				break;
			case 10:
			case 18:
				showFrequencyKeypad(bdMhzValue, true, true);
				break;
			case 21:
				showNumericKeypad(false, true);
				break;
			case 22:
				showNumericKeypad(false, true);
				break;
			case 23:
				showNumericKeypad(false, true);
				break;
			case 25:
				showNumericKeypad(false, true);
				break;
			case 26:
			case 36:
			case 37:
				showNumericKeypad(false, true);
				break;
			default:
				break;
		}
	}

	private void showFrequencyKeypad(BigDecimal value, boolean isMinusEnable, boolean isGhzEnable) {
		tv_keypad_value.setText(value.toPlainString());
		iv_keypad_minus.setEnabled(isMinusEnable);
		final ImageView[] images = {iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz};
		for (ImageView image : images) {
			image.setVisibility(View.VISIBLE);
			image.setEnabled(true);
		}
		// GHz is disabled only after all four buttons are enabled, so this line must stay after
		// the loop. The dot button keeps the state showKeypad gave it.
		iv_keypad_ghz.setEnabled(isGhzEnable);
	}

	private void showNumericKeypad(boolean isMinusEnable, boolean isDotEnable) {
		final ImageView[] images = {iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz};
		final int[] src = {R.drawable.map_spectrum_control_numeric_keypad_hz_inactive
				, R.drawable.map_spectrum_control_numeric_keypad_khz_inactive
				, R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive
				, R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive};
		for (int i = 0; i < images.length; i++) {
			images[i].setImageResource(src[i]);
			images[i].setEnabled(false);
			images[i].setVisibility(View.GONE);
		}
		iv_keypad_minus.setEnabled(isMinusEnable);
		iv_keypad_dot.setEnabled(isDotEnable);
	}

	public void addvalue(int nValue) {
		String temp = tv_keypad_value.getText().toString();
		// A lone space is the empty placeholder left by delvalue. On the first edit the preset
		// value is discarded, so the first key replaces it instead of appending.
		if(temp.equals(" ") || mKeypayFirstEdit)
		{
			temp = "";
			mKeypayFirstEdit = false;
		}

		switch(nValue)
		{
			// Key 10 is the decimal point: it is ignored on empty text or a second dot. On the
			// first edit this leaves the shown value in place but still ends the first edit.
			case 10:
				if(temp.isEmpty() || temp.contains("."))
					break;
				else
					temp += ".";
				tv_keypad_value.setText(temp);
				break;
			// Key 11 toggles a leading minus sign. Any other key number is appended as a digit.
			case 11:
				if(temp.startsWith("-"))
					temp = temp.substring(1);
				else
					temp = "-" + temp;
				tv_keypad_value.setText(temp);
				break;
			default:
				tv_keypad_value.setText(temp + nValue);
				break;
		}

	}
	public void delvalue() {
		String temp = tv_keypad_value.getText().toString();
		if(temp.isEmpty())
			return;

		if(temp.equals(" ")) {
			return;
		}
		else if(temp.length() == 1) {
			// Deleting the last character leaves the space placeholder rather than an empty
			// string, which addvalue treats as empty.
			temp = " ";
		}
		else
			temp = temp.substring(0, temp.length() - 1);
		tv_keypad_value.setText(temp);
	}

	/**
	 * Only view 2 refreshes its frequency readouts. A parse failure stops partway, leaving earlier
	 * readouts updated. The flipper switches either way.
	 */
	public void refreshViewPage(int nViewNo) {
		switch(nViewNo)
		{
			case 2:
			{
				double dblFreq = 0.0;

				try
				{
					dblFreq = Double.parseDouble(mCenterFreq);
					String strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblFreq, true);
					tv_center1.setText(strWriteVal);

					double dblSpan = Double.parseDouble(mSpan );
					strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblSpan, true);
					tv_span1.setText(strWriteVal);

					double dblStart = Double.parseDouble(mStartFreq);
					strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblStart, true);
					tv_start1.setText(strWriteVal);

					double dblStop = Double.parseDouble(mStopFreq);
					strWriteVal = EagleeyeConvert.convertToStringRepresentation(dblStop, true);
					tv_stop1.setText(strWriteVal);

				}
				catch (Exception e)
				{
					Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "frequency readout failed, center = " + mCenterFreq + ", span = " + mSpan, e);
				}
			}
		}
		btmFlipper.setDisplayedChild(nViewNo);
	}

	/**
	 * Sleeps on the calling thread for the settle time, then queries the instrument, so the caller
	 * blocks for at least delayMs. Only the UI update is posted to the UI thread.
	 */
	private void syncGatedSweepSetup(String caller, long delayMs) {
		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "syncGatedSweepSetup() called from " + caller + ", settle = " + delayMs + " ms");

		if (!mInstrument.isTransportConnected()) {
			Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep query skipped, transport not connected");
			return;
		}

		settle(delayMs);

		try {
			final SpectrumSetupData gatedSweepSetup = mScpi.readGatedSweepSetting();
			runOnUiThread(() -> updateGatedSweep(gatedSweepSetup));
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep replies not applied", e);
		}
	}

	/**
	 * An interrupt ends the wait early. It is only logged and the interrupt status is not kept.
	 */
	private static void settle(long delayMs) {
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "interrupted while settling for " + delayMs + " ms", e);
		}
	}

	/**
	 * The setup is captured now, so changes made while the name dialog is open are not saved.
	 */
	private void saveSetup() {
		//build all the setup information
		final NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		SpectrumSetupData ssd = new SpectrumSetupData();
		ssd.setMeasureMode(String.valueOf(mMeasureMode));
		ssd.setLiCenterFreq(mCenterFreq);
		ssd.setLiSpan(mSpan);
		ssd.setfRefLevel(mRefLevel);
		ssd.setnScaleDiv(mScale);
		ssd.setnAutoPreampMode(mAutoPreamp);
		ssd.setnPreampMode(mPreamp);
		ssd.setnPreamp2Mode(mPreamp2);
		ssd.setnAttenuation(mAtten);
		ssd.setfExternalOffset(mExtOff);
		ssd.setnExternalOffsetMode(mExtOffMode);
		ssd.setnSweepMode(mSweep);
		ssd.setLimit(String.valueOf(mPowerLimit_current));
		ssd.setnVBWRBW(mVBWRBW);
		ssd.setnAverage(mAverage);

		double RBW = Double.parseDouble(mRBW);
		double VBW = Double.parseDouble(mVBW);
		// Grouping is off so no thousands separators reach the file. The locale's default format
		// keeps at most three fraction digits, so RBW 100000 Hz is stored as "0.1".
		String RBW_MHZ = nf.format(RBW/(1000*1000));
		String VBW_MHZ = nf.format(VBW/(1000*1000));
		ssd.setnRBW(RBW_MHZ);
		ssd.setnVBW(VBW_MHZ);
		ssd.setnMeasureBW(nf.format((mMeasureBW/(1000*1000))));

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The stored standard-signal index must parse as an integer, otherwise this throws and
		// nothing is saved.
		ssd.setnGatedSignalType(scpiStdSignalName(Integer.parseInt(preferences.getString("tdd_stdsignal", "0"))));
		ssd.setnDualGate(preferences.getBoolean("tdd_dualgate", true) ? "On" : "Off");
		ssd.setfGatePeriod(preferences.getString("tdd_period", "10"));
		ssd.setnGatePeriodMode(preferences.getBoolean("tdd_period_automan", false) ? "Manual" : "Standard");
		ssd.setfGateZeroSpanTime(preferences.getString("tdd_zero_span_time", "10"));
		ssd.setfGateDelay(preferences.getString("tdd_delay", "1.3"));
		ssd.setfGateDelay2nd(preferences.getString("tdd_delay2nd", "1.0"));
		ssd.setfGateLength(preferences.getString("tdd_length", "0.7"));

		Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "setup saved, atten = " + mAtten + ", external offset = " + mExtOff + ", rbw = " + RBW_MHZ
				+ ", vbw = " + VBW_MHZ + ", sweep mode = " + mSweep);

		SpectrumSetupFile.askName(this, robo_bold, robo_medium, file -> {
			SpectrumSetupFile.write(this, file, ssd);
		});
	}

	private void loadSetup() {
		// Browsing always starts again from the setup root, not from the last folder used.
		mSetupFileRoot = SpectrumSetupFile.ROOT; // reset
		SpectrumSetupFile.askSetup(this, mSetupFileRoot, filename -> {
			// LoadSetupTask reads mLoadFilename, so it must be set before execute.
			mLoadFilename = filename;
			new LoadSetupTask().execute(new Void[0]);
		});
	}

	// Sends the sensitivity setup to the instrument
	private void sendSensitivitySetup() {
		// The sensitivity fields must be filled before this call. An empty span string makes the
		// BigDecimal constructor throw before any command is sent.
		mScpi.setSpan(new BigDecimal(mSensitivity_Span).divide(MHZ).toPlainString());
		// RBW mode "0" selects auto RBW. Preamp "0" means Off and sweep "0" means Normal; any
		// other value means On or Fast.
		if(mSensitivity_RbwMode.equals("0")){
			mScpi.setRbwAuto();
		}else {
			final String rbw = convertBwValueToLabel(mSensitivity_Rbw);
			mScpi.setRbw(rbw);
		}

		mScpi.setAttenuation(mSensitivity_Atten);
		final String strPreamp = mSensitivity_Preamp.equals("0") ? "Off" : "On";

		mScpi.setPreamp(strPreamp);

		final String strSweepMode = mSensitivity_Sweep.equals("0") ? "Normal" : "Fast";
		mScpi.setSweepMode(strSweepMode);

	}

	// Runs the body on a worker thread and waits up to 10 seconds for it to finish;
	// a worker still running after that is logged and left alone.
	private static void runAndWait(final String threadNameSuffix, final Runnable body) {
		final Thread worker = new Thread(body, threadNameSuffix);
		worker.start();
		try {
			worker.join(10_000);
		} catch (InterruptedException e) {
			// Restores the interrupt status so the caller can see it. The wait ends early and the
			// worker keeps running.
			Thread.currentThread().interrupt();
		}
		if (worker.isAlive()) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "worker still running after timeout, label = " + threadNameSuffix);
		}
	}

	private void showDeviceNotRespondingDialog() {
		try {
			new AlertDialog.Builder(mContext, 5)
					.setTitle(R.string.mapsactivity_dialog_devNotRes_title)
					.setCancelable(false)
					.setMessage(R.string.mapsactivity_dialog_devNotRes_detail)
					.setPositiveButton(R.string.mapsactivity_dialog_devNotRes_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(SpectrumControl.this, EagleEyeConnectionMain.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							})
					.setNeutralButton(R.string.mapsactivity_dialog_devNotRes_Retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry closes the link before requesting the setup again. "No" only
							// dismisses the dialog.
							mInstrument.close();
							request_SpectrumSetup();
						}
					})
					.setNegativeButton(R.string.mapsactivity_dialog_devNotRes_No,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
					.show();

		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", e.toString());
		}
	}

	private void reconnectAfterConnectionLost() {

		Toast toast = Toast.makeText(this, getResources().getString(R.string.mapsactivity_dialog_devNotRes_reconnect), Toast.LENGTH_LONG);
		toast.show();
		// The retry counter is decremented here with no lower bound; checking it is left to the
		// caller.
		mConnectTimeoutRetriesLeft--;
		mInstrument.close();
		request_SpectrumSetup();
	}

	private void showUsbConnectionLostDialog() {
		// Both dialogs are dismissed first so that only one connection-lost dialog is ever shown.
		dismissConnectDialog(mConnectDialog, "connect");
		dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

		mUsbConnectLostDialog = new AlertDialog.Builder(mContext, 5).setTitle(R.string.mapsactivity_dialog_devNotRes_title).setCancelable(false)
				.setMessage(R.string.mapsactivity_dialog_devNotRes_reconnect)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Marked as disconnected before the USB request restarts.
						mStatusConnected = false;
						request_SpectrumData_usb();
					}
				}).show();
	}

	private void chpband_handleMessage(final Message msg) {
		if (mMeasureMode != 1) {
			return;
		}

		// msg.obj must be a Boolean. A null or another type throws here. Colors are ARGB with
		// alpha 0x40, so the bar stays translucent.
		final boolean withinBandwidth = (boolean) msg.obj;
		rl_spc_chp_bar.setBackgroundColor(Color.parseColor(withinBandwidth ? "#40FF3300" : "#4033FF00"));
	}

	public void updateSyncStatus(String content) {

		if (content == null)
			return;

		// Only the exact string "1" counts as synced. A null leaves the indicator unchanged.
		final boolean syncOk = content.equals("1");
		tv_tdd_tagssync.setBackgroundColor(Color.parseColor(syncOk ? "#2CB34A" : "#D50032"));
	}

	private String getFreq(int pos) {
		// Same position-to-frequency mapping as the marker keypad, but in double, so nothing is
		// truncated. With start 9900000, span 1000000 and position 250, this gives 10400000.
		return EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq) + Double.parseDouble(mSpan) / 500.0 * pos, true);
	}

}
