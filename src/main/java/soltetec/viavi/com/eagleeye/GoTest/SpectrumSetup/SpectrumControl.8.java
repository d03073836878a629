/*
 * Activity state and handlers for a spectrum control screen that turn user choices into instrument
 * command strings and chart updates. Commands are built into strCmd with a TAGS or RAN prefix
 * chosen by m_bRANTAGSEnable, or with both INTERference and SPECtrum prefixes when TAGS mode is
 * off, and are sent with sendEquip5GPacket; the CA4G target uses sendEquipSetupPacket for hold.
 * Limit-line values and switches are kept per measure mode and copied into the _current fields,
 * which setRefreshLimitLine pushes to the chart service. The tracking marker sits on a 0 to 500
 * scale centred at 250. resetTrackingPositionByFreqMove maps the tracking frequency onto that
 * scale and recentres it when it leaves the scale.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {
	/**
	 * Only the value 0 (manual) makes setTAGS_BWValue send a command.
	 */
	public int mBWValue;
	private                    String                             mTDD_Span;
	private                    boolean                            mTDD_isGatedSweepOn;
	TextView                           tv_specCtl_chp_bw;
	TextView                           tv_measure_bw_value;
	TextView                           tv_measure_tracking_value;
	/**
	 * Frequency and span defaults are digit strings in Hz, parsed with Long.parseLong or
	 * Double.parseDouble where they are used.
	 */
	private                    String                             mStartFreq             = "9900000";
	private                    String                             mSpan                  = "1000000";
	private                    String                             mPreamp                = "0";
	private                    String                             mAtten                 = "0";
	private                    String                             mTargetType            = "CA4G";
	private boolean m_isTAGSModeOn;
	private boolean m_bRANTAGSEnable;

	/**
	 * Element 2 is set to true after an LTE bandwidth command is sent.
	 */
	private boolean[] m_BTAGS_LTE_TDDUpdate = new boolean[3];

	String STR_RBWMODE;
	String STR_PREAMP;
	String STR_RBW;

	/**
	 * Limit of the active measure mode; it is copied from or into the rssi, chp or peak slot
	 * depending on mMeasureMode.
	 */
	private int mPowerLimit_current        = -50;
	private int mPowerLimit_rssi           = 0;
	private int mPowerLimit_chp            = 0;
	private int mPowerLimit_peak           = 0;

	/**
	 * Values 0, 1 and 2 select the rssi, chp and peak limit slots; 3 has no slot and leaves the
	 * _current fields as they were.
	 */
	private int mMeasureMode = 0;

	private float mMeasureBW = 1.0f;
	private float mMeasureBW_banCnt = 1.0f;

	private boolean isPowerLimit_line_current = true;
	private boolean isPowerLimit_line_rssi = true;
	private boolean isPowerLimit_line_chp = true;
	private boolean isPowerLimit_line_peak = true;

	private ChartService_spectrum_control mService;


	/**
	 * Marker position on the 0 to 500 scale; 250 is the centre frequency.
	 */
	private int mTrackingPos = 250;
	/**
	 * An empty string makes resetTrackingPositionByFreqMove use mCenterFreq as the tracking
	 * frequency.
	 */
	private String mTrackingPosFreq = "";

	private boolean mMin_graph = false;
	private boolean mMax_graph = false;
	private String mCenterFreq = "100000000";
	/**
	 * Both setScreenlock and setSpectrumHold toggle these flags and the hold label, so either one
	 * undoes the other's state.
	 */
	private boolean isHold = false;
	private boolean isSetHold = false;



	TextView tv_limit_dbm;
	TextView tv_limit_value;
	RelativeLayout rl_limit_edit;
	RelativeLayout rl_limit_edit_btn;
	TextView tv_spectrumhold;
	ImageView iv_amp_preamp;
	ImageView iv_limit_switch;
	public int btnlimit_OFF;
	public int btnlimit_ON;
	public int[] isMarkerOnGraph;

	private ViewFlipper btmFlipper;
	private String strCmd;

	/**
	 * Indexes 0 to 5 map to their bandwidth tokens; any other index falls back to "Bandwidth10",
	 * the same token as index 3.
	 */
	public String getTAGS_LTEBandwidth(int nIndex)
	{
		String strRet ="";

		switch(nIndex)
		{
			case 0:
				strRet = "Bandwidth14";
				break;
			case 1:
				strRet = "Bandwidth3";
				break;
			case 2:
				strRet = "Bandwidth5";
				break;
			case 3:
				strRet = "Bandwidth10";
				break;
			case 4:
				strRet = "Bandwidth15";
				break;
			case 5:
				strRet = "Bandwidth20";
				break;
			default:
				strRet = "Bandwidth10";
				break;
		}

		return strRet;
	}
	/**
	 * Only mBWValue 0 sends an RBW command and records mode "Manual" with the given value; the
	 * flipper moves to child 4 in every case.
	 */
	public void setTAGS_BWValue(String value) {
		switch(mBWValue){
			case 0: //manual
				if(true){
					String temp = getBWValue(value);

					if(m_bRANTAGSEnable == false)
						strCmd = "TAGS:RBW "+ temp;
					else
						strCmd = "RAN:RBW "+ temp;
					sendEquip5GPacket("nRBW",strCmd, 2,null);

					temp = "Manual";
					updateSpectrumValue(STR_RBWMODE, temp);
					updateSpectrumValue(STR_RBW, value);
				}
				break;
			default:
				break;
		}

		btmFlipper.setDisplayedChild(4);
	}

	public void setTAGS_LTEBandwidthValue(int nSelect)
	{
		// An index outside 0 to 5 still sends a command, with the Bandwidth10 token.
		String temp = getTAGS_LTEBandwidth(nSelect);

		if(m_bRANTAGSEnable == false)
			strCmd = "TAGS:LTE:BANDwidth "+ temp;
		else
			strCmd = "RAN:LTE:BANDwidth "+ temp;


		Log.d("SpectrumControl","setTAGS_LTEBandwidthValue cmd = " +strCmd);
		sendEquip5GPacket("nRBW",strCmd,  2,null);
		m_BTAGS_LTE_TDDUpdate[2] = true;
		btmFlipper.setDisplayedChild(16);
	}

	public void setPeakActivedTrace(int my)
	{
		// Reads element my, so isMarkerOnGraph must be non-null and my a valid index; any value
		// then returns at once.
		switch (isMarkerOnGraph[my]) {
			default:
				return;
		}
	}

	/**
	 * Off greys out and disables the edit controls; on shows mPowerLimit_current. Either way the
	 * per-mode enable flag is updated, and the chart is redrawn last so it shows both changes.
	 */
	public void setLimitLineOnOff(boolean swValue){
		if(!swValue){
			iv_limit_switch.setImageResource(btnlimit_OFF);
			rl_limit_edit.setVisibility(View.INVISIBLE);
			rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_inactive);
			tv_limit_dbm.setTextColor(Color.parseColor("#30FFFFFF"));
			tv_limit_value.setVisibility(View.INVISIBLE);
			setLimitline_enable(false);
			mService.setIsLimitLine(false);
			rl_limit_edit_btn.setClickable(false);
		}else{
			iv_limit_switch.setImageResource(btnlimit_ON);
			rl_limit_edit.setVisibility(View.VISIBLE);
			rl_limit_edit_btn.setBackgroundResource(R.drawable.map_spectrum_control_bigbutton_up);
			tv_limit_dbm.setTextColor(Color.parseColor("#ffffff"));
			tv_limit_value.setVisibility(View.VISIBLE);
			tv_limit_value.setText(String.valueOf(mPowerLimit_current));
			setLimitline_enable(true);
			mService.setIsLimitLine(true);
			rl_limit_edit_btn.setClickable(true);
		}
		mService.refreshChart();
	}

	/**
	 * Pushes the saved limit and switch of the current mode to the chart, e.g. mode 1 takes
	 * mPowerLimit_chp. Any exception is caught and the method simply returns.
	 */
	public void setRefreshLimitLine(){
		Log.d("SpectrumControl", "setRefreshLimitLine mMeasureMode = " + mMeasureMode);
		try {

			switch (mMeasureMode) {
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
				case 3:

					break;
			}
			mService.setLimitline(mPowerLimit_current);
			mService.setIsLimitLine(isPowerLimit_line_current);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Stores the value in the current mode's slot and in mPowerLimit_current but does not update
	 * the chart; setRefreshLimitLine sends the current value.
	 */
	public void setLimitlineValue(int value) {
		switch (mMeasureMode) {
			case 0:
				mPowerLimit_rssi = value;
				break;
			case 1:
				mPowerLimit_chp = value;
				break;
			case 2:
				mPowerLimit_peak = value;
				break;
			case 3:
				break;
		}
		mPowerLimit_current = value;
		Log.d("SpectrumControl", "setLimitlineValue mMeasureMode = " + mMeasureMode + " / " + "enable = " + mPowerLimit_current);


	}

	public void setLimitline_enable(boolean bValue) {

		switch (mMeasureMode) {
			case 0:
				isPowerLimit_line_rssi = bValue;
				break;
			case 1:
				isPowerLimit_line_chp = bValue;
				break;
			case 2:
				isPowerLimit_line_peak = bValue;
				break;
			case 3:
				break;
		}
		isPowerLimit_line_current = bValue;
		Log.d("SpectrumControl", "setLimitline_enable mMeasureMode = " + mMeasureMode + " / " + "enable = " + isPowerLimit_line_current);
	}

	/**
	 * Lock and unlock alternate on isSetHold, the same flag the spectrum hold uses.
	 */
	public void setScreenlock() {
		if(!isSetHold) {
			strCmd = "SYSTem:TOUCh:LOCK";
			sendEquip5GPacket("nGlobalHold", "SYSTem:TOUCh:LOCK", 2, null);

			isSetHold = true;
			isHold = true;
			tv_spectrumhold.setVisibility(View.VISIBLE);

		}
		else {
			strCmd = "SYSTem:TOUCh:UNLOck";
			sendEquip5GPacket("nGlobalHold", "SYSTem:TOUCh:UNLOck", 2,null);

			isSetHold = false;
			isHold = false;
			tv_spectrumhold.setVisibility(View.GONE);

		}
	}

	/**
	 * The first call freezes the sweep and the second resumes it. CA4G sends "0" to hold and "1"
	 * to resume. Other targets send one TAGS or RAN command in TAGS mode, and otherwise both an
	 * INTERference and a SPECtrum command.
	 */
	public void setSpectrumHold() {

		Log.d("SpectrumControl", "onClick - spectrum hold : " + isSetHold);
		if (!isSetHold) {
			mService.setSpectrumHold(true);

			if (mTargetType.equals("CA4G")) {
				sendEquipSetupPacket("nGlobalHold","0", null);
			}  else
			{
				if(m_isTAGSModeOn)
				{
					if(m_bRANTAGSEnable == false)
						strCmd="TAGS:SWEEp:HOLD On";
					else
						strCmd="RAN:SWEEp:HOLD On";

					sendEquip5GPacket("nGlobalHold",strCmd,2, null);
				}
				else {
					strCmd = "INTERference:SWEEp:HOLD On";
					sendEquip5GPacket("nGlobalHold",  "INTERference:SWEEp:HOLD On",2, null);
					strCmd = "SPECtrum:SWEEp:HOLD On";
					sendEquip5GPacket("nGlobalHold",  "SPECtrum:SWEEp:HOLD On", 2,null);
				}
			}
			isSetHold = true;
			isHold = true;
			tv_spectrumhold.setVisibility(View.VISIBLE);
			// While held, the min and max traces are shown and holdtimer is passed false; on
			// release it gets true.
			if (mMin_graph || mMax_graph) {
				holdtimer(false);
				if(mMin_graph){
					mService.setMin_graph_show(true);
				}
				if(mMax_graph){
					mService.setMax_graph_show(true);
				}
				mService.refreshChart();
			}
		} else {
			mService.setSpectrumHold(false);

			if (mTargetType.equals("CA4G")) {
				sendEquipSetupPacket("nGlobalHold",  "1", null);
			} else {
				if(m_isTAGSModeOn)
				{
					if(m_bRANTAGSEnable == false)
						strCmd="TAGS:SWEEp:HOLD Off";
					else
						strCmd="RAN:SWEEp:HOLD Off";

					sendEquip5GPacket("nGlobalHold",strCmd,2, null);
				}
				else {
					strCmd = "INTERference:SWEEp:HOLD Off";
					sendEquip5GPacket("nGlobalHold",  "INTERference:SWEEp:HOLD Off", 2,null);
					strCmd = "SPECtrum:SWEEp:HOLD Off";
					sendEquip5GPacket("nGlobalHold",  "SPECtrum:SWEEp:HOLD Off", 2,null);
				}
			}
			isSetHold = false;
			isHold = false;
			tv_spectrumhold.setVisibility(View.GONE);
			if (mMin_graph || mMax_graph) {
				holdtimer(true);
			}
		}
	}


	public void resetTrackingPositionByFreqMove()
	{
		Log.d("SpectrumControl", "resetTrackingPositionByFreqMove");
		Log.d("SpectrumControl", "tracking ------------------------------------------");
		Log.d("SpectrumControl", "tracking mTrackingPos = " + mTrackingPos + " / mTrackingPosFreq = " + mTrackingPosFreq);
		Log.d("SpectrumControl", "#mTrackingPos mCenter = " + mCenterFreq + " / mSpan = " + mSpan + " / StartFreq = " + mStartFreq);

		// Band width in scale steps for the current position; it is recomputed if the marker is
		// recentred.
		mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);


		// A zero span leaves no step size for the scale, so the method stops before any position
		// is computed.
		if(mSpan.contains("."))
		{
			if(Double.parseDouble(mSpan) == 0)
			{
				Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
				return;
			}
		}
		else
		{
			if(Long.parseLong(mSpan) == 0)
			{
				Log.d("SpectrumControl", "ZERO SPAN Return resetTrackingPositionByFreqMove");
				return;
			}
		}

		long nCal = 0;
		long nStep = 0;
		boolean needToReset = false;
		long nCenterFreq = 0;
		nCenterFreq = Long.parseLong(mCenterFreq);
		long nSpan = 0;
		Double fValue = Double.parseDouble(mTrackingPosFreq.isEmpty() ? mCenterFreq : mTrackingPosFreq);

		String mSpan_new = "";
		if(mTargetType.equals("CA5G")) {

			if(mTDD_isGatedSweepOn) {
				mSpan_new = mTDD_Span;
				Log.d("SpectrumControl", "Tracking span mTDD_Span = " + mTDD_Span );
				long nVal;
				if(mSpan_new.contains(".")) {
					double fVal = Double.parseDouble(mTDD_Span);
					// Spans longer than four characters are taken as Hz; shorter ones as MHz, e.g.
					// "20" becomes 20000000.
					if(mTDD_Span.length() > 4){
						nVal = (long)fVal * 1L;
					}else{
						nVal = (long)fVal * 1000000L;
					}
					mSpan_new = String.valueOf(nVal);
				} else {
					nVal = Long.parseLong(mTDD_Span);
					if(mTDD_Span.length() > 4){
						nVal = nVal * 1L;
					}else{
						nVal = nVal * 1000000L;
					}
					mSpan_new = String.valueOf(nVal);
				}
			}
			else
			{

				// Same rule for the ungated span: "100" becomes 100000000, while "10000000" is
				// kept as it is.
				if(mSpan.length() > 4){
					mSpan_new = mSpan;
				}else{
					long nVal  = Long.parseLong(mSpan);

					nVal = 	(long)nVal * 1000000L;

					mSpan_new = String.valueOf(nVal);
				}
			}
		} else {
			mSpan_new = mSpan;
			// Spans above 100 have their last two digits replaced by zeros, e.g. 1234567 becomes
			// 1234500.
			if(Long.parseLong(mSpan_new) > 100L) {
				mSpan_new = mSpan.substring(0, mSpan.length()-2) + "00";
			}

		}
		Log.d("SpectrumControl", "Tracking span mSpan_new = " + mSpan_new + " / center = " + nCenterFreq);
		nSpan = Long.parseLong(mSpan_new);

		// Hz per scale step. Example: span 10000000, centre 100000000 and tracking 102000000 give
		// nStep 20000, nCal 2000000 / 20000 = 100 and position 350.
		nStep = nSpan/500;
		if(fValue > nCenterFreq){
			nCal = fValue.longValue() - nCenterFreq;
			Log.d("SpectrumControl", "tracking nCal = " + nCal);
			Log.d("SpectrumControl", "tracking nStep = " + nStep);
			// nStep is 0 when the span is below 500 Hz; the guard skips the division and keeps the
			// raw Hz offset.
			if(nCal !=0&&nStep !=0)nCal = nCal/nStep;
			mTrackingPos = ((int)(nCal))+250;
		}else{
			nCal = nCenterFreq - fValue.longValue();
			Log.d("SpectrumControl", "tracking nCal = " + nCal);
			Log.d("SpectrumControl", "tracking nStep = " + nStep);
			if(nCal !=0&&nStep !=0)nCal = nCal/nStep;
			mTrackingPos = 250 - (int)nCal;
		}
		Log.d("SpectrumControl", " RE> Tracking mTrackingPos = " + mTrackingPos + " / trackingfreq = " + mTrackingPosFreq +
				" / " + nCal);

		// Positions past the right edge are sent back to the centre before the band test below.
		if(mTrackingPos > 500)
			mTrackingPos = 250;

		Log.d("SpectrumControl", " RE> resetTrackingPositionByFreqMove");
		Log.d("SpectrumControl", " RE> mTrackingPos = "+ mTrackingPos + " / trackingfreq = " + mTrackingPosFreq );
		Log.d("SpectrumControl", " RE> tracking mMeasureBW_banCnt = "+ mMeasureBW_banCnt);

		if(mTargetType.equals("CA4G")) {

			// In modes above 0 the whole band must fit, e.g. position 480 with a band of 30 passes
			// 500 and forces a reset. In mode 0 only a negative position can trigger a reset here,
			// because positions above 500 were already moved to 250.
			if(mMeasureMode > 0) {
				if (mTrackingPos -mMeasureBW_banCnt < 0
						||mTrackingPos + mMeasureBW_banCnt>500) {
					needToReset = true;
				} else {
					needToReset = false;
				}
			}
			else {
				if(mTrackingPos < 0 || mTrackingPos > 500) {
					needToReset = true;
				}
			}
		}
		else{// 5G case
			// The 5G target applies the same band and edge test as CA4G.
			if(mMeasureMode > 0) {
				if (mTrackingPos -mMeasureBW_banCnt < 0
						||mTrackingPos + mMeasureBW_banCnt>500) {
					needToReset = true;
				} else {
					needToReset = false;
				}
			}
			else {
				if(mTrackingPos < 0 || mTrackingPos > 500) {
					needToReset = true;
				}
			}
		}


		Log.d("SpectrumControl", " RE> mTrackingPos needToReset = "+ needToReset + " / RE> tracking mMeasureBW_banCnt 1 = " + mTrackingPosFreq);

		long freq = 0;

		int nPos = 0;

		if(mTargetType.equals("CA4G"))
		{
			//4G: offset from the start frequency
			freq = Long.parseLong(mStartFreq)+(Long.parseLong(mSpan)/500)*mTrackingPos;
		}
		else
		{
			//5G: offset from the center frequency
			Log.d("SpectrumControl", " RE> mTrackingPos mSpan_new = " + mSpan_new + " / mTrackingPos = " + mTrackingPos );

			// Converts the position back to Hz from the centre, e.g. position 350 gives nPos -100
			// and adds 100 times span/500.
			nPos = 250 - mTrackingPos ;
			freq = Long.parseLong(mCenterFreq) - (Long.parseLong(mSpan_new)/500) * nPos;

			Log.d("SpectrumControl", " RE> mTrackingPos mCenterFreq = "+ mCenterFreq + " / mSpan_new = " + mSpan_new + " / nPos = " + nPos + " _/ mTrackingPosFreq 2 = " + freq );
			mTrackingPosFreq = String.valueOf(freq);

			tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation( Double.parseDouble( String.valueOf(mTrackingPosFreq) ), true));

		}

		mTrackingPosFreq = String.valueOf(freq);
		Log.d("SpectrumControl", " RE> mTrackingPos needToReset = "+ needToReset + " / mTrackingPosFreq 3 = " + mTrackingPosFreq);

		Log.d("SpectrumControl", " RE> needToReset = "+ needToReset);

		// A reset puts the marker at the centre and sets the measure bandwidth to a tenth of the
		// span, with a floor of 1000 Hz. For example, a span of 10000000 gives 1000000.
		if(needToReset){
			mTrackingPos = 250;
			mTrackingPosFreq = mCenterFreq;

			if(mTargetType.equals("CA4G")) {
				mMeasureBW = Long.parseLong(mSpan)/10;
			}
			else{
				if(mTDD_isGatedSweepOn) {
					mMeasureBW = Long.parseLong(mSpan_new)/10;
				}
				else {
					mMeasureBW = Long.parseLong(mSpan_new)/10;
				}
			}
			Log.d("SpectrumControl", " RE> tracking needToReset mSpan_new = " + mSpan_new + " / mMeasureBW = " + mMeasureBW);

			if(mMeasureBW < 1000)mMeasureBW = 1000;
			Log.d("SpectrumControl", " RE> tracking needToReset / mMeasureBW = " + mMeasureBW);
			mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
			tv_measure_bw_value.setText(EagleeyeUtils.convertToStringRepresentation( Double.parseDouble( String.valueOf(mMeasureBW) ), true));
			tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw)+": "+EagleeyeUtils.convertToStringRepresentation( Double.parseDouble( String.valueOf(mMeasureBW) ), true));
			tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation( Double.parseDouble( String.valueOf(mTrackingPosFreq) ), true));
		}
		Log.d("SpectrumControl", " RE> tracking mMeasureBW = "+ mMeasureBW);
		// The chart gets the mode and final position before moveTrackingPosition runs, so it draws
		// with the updated values.
		mService.setmMeasureMode(mMeasureMode,mTrackingPos);
		mService.setChbw(mMeasureBW);
		moveTrackingPosition();

	}


	public void updatePreamp()
	{
		String strUpdate = "";

		// Only the exact value "Off" turns the preamp on; any other value, including the initial
		// "0", takes the off branch. mPreamp is then set to the value sent.
		if(mPreamp.equals("Off")){
			// Turning the preamp on when mAtten is above 20 only shows a toast and returns;
			// nothing is sent and mPreamp is unchanged. mAtten must be an integer string or
			// parseInt throws.
			if(Integer.parseInt(mAtten)>20){
				Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalidpreamp_ca5g, Toast.LENGTH_LONG).show();
				return;
			}
			iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);

			if(m_isTAGSModeOn)
			{
				if(m_bRANTAGSEnable == false)
					strCmd = "TAGS:AMPlitude:PREAmp:FIRSt On";
				else
					strCmd = "RAN:AMPlitude:PREAmp:FIRSt On";
				Log.d("SpectrumControl",">> 5G SCPI --> "+strCmd);
				sendEquip5GPacket("nPreampMode",strCmd,  2,null);
			}
			else {
				strCmd = "INTERference:AMPlitude:PREAmp:FIRSt On";
				Log.d("SpectrumControl",">> 5G SCPI --> "+strCmd);
				sendEquip5GPacket("nPreampMode", strCmd,  2, null);
				strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt On";
				sendEquip5GPacket("nPreampMode", "SPECtrum:AMPlitude:PREAmp:FIRSt On", 2, null);
			}

			strUpdate = "On";
			updateSpectrumValue(STR_PREAMP, "On");

		}else{
			iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
			if(m_isTAGSModeOn)
			{

				if(m_bRANTAGSEnable == false)
					strCmd = "TAGS:AMPlitude:PREAmp:FIRSt Off";
				else
					strCmd = "RAN:AMPlitude:PREAmp:FIRSt Off";
				Log.d("SpectrumControl",">> 5G SCPI --> "+strCmd);
				sendEquip5GPacket("nPreampMode",strCmd,  2,null);
			}
			else {
				strCmd = "INTERference:AMPlitude:PREAmp:FIRSt Off";
				Log.d("SpectrumControl",">> 5G SCPI --> "+strCmd);
				sendEquip5GPacket("nPreampMode", strCmd,  2, null);
				strCmd = "SPECtrum:AMPlitude:PREAmp:FIRSt Off";
				sendEquip5GPacket("nPreampMode", "SPECtrum:AMPlitude:PREAmp:FIRSt Off", 2, null);
			}
			strUpdate = "Off";
			updateSpectrumValue(STR_PREAMP, "Off");

		}
		// Stores "On" or "Off" so the next call takes the other branch.
		mPreamp = strUpdate;
		Log.d("SpectrumControl", " >> SpectrumControl preamp value = "+strUpdate + " / " + mPreamp);
	}

}
