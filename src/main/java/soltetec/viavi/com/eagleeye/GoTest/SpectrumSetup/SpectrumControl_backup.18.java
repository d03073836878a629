/*
 * Keeps a spectrum-analyzer control screen in step with a settings object. updateChart copies
 * every setting from a SpectrumSetupData into string fields and sends the Y axis and span to the
 * chart service. It then rewrites the frequency, amplitude, bandwidth, hold and TDD widgets from
 * those fields. It finishes with updateSweepMode and refreshMeasureMode, so the measure-mode pass
 * reads the span and gated-sweep flag just stored. refreshMeasureMode clamps the measure bandwidth
 * to the span, fills the bandwidth and tracking labels, and lights one of the RSSI, CHP or PEAK
 * buttons, enabling marker 0 in PEAK mode when none is active.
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
	 * Chart service that receives the axis, span, measure mode, channel bandwidth, marker and
	 * trace-show settings held in the fields below.
	 */
	private ChartService_spectrum_control mService;
	/**
	 * btnRes_OFF and btnRes_ON are the toggle-button backgrounds; refreshMeasureMode sets all
	 * three measure buttons to OFF before switching the selected one to ON.
	 */
	public int btnRes_OFF;
	public int btnRes_ON;

	private RelativeLayout rl_spc_chp_bar;
	private RelativeLayout rl_spc_chp_bar_parent;
	RelativeLayout rl_measure_rssi;
	RelativeLayout rl_measure_chp;
	RelativeLayout rl_measure_max;
	RelativeLayout rl_measure_bw;
	RelativeLayout rl_hold_min;
	RelativeLayout rl_hold_max;
	RelativeLayout rl_hold_cw;

	/**
	 * Marker widget arrays, all indexed by marker number, where index 0 is labelled "M1".
	 */
	RelativeLayout[] rl_specCtl_info_marker;
	RelativeLayout[] rl_marker_m;
	TextView[] tv_marker_m;
	TextView[] tv_marker_m_t;
	String TRACE_MAX;
	String TRACE_MIN;
	String TRACE_CW;
	
	private ViewFlipper btmFlipper;

	TextView tv_measure_bw_value;
	TextView tv_measure_tracking_value;
	TextView tv_specCtl_info_center_v;
	TextView tv_specCtl_info_start_v;
	TextView tv_specCtl_info_stop_v;
	TextView tv_specCtl_info_span_v;
	TextView tv_specCtl_info_rbw_v;
	TextView tv_specCtl_info_atten_v;
	TextView tv_specCtrl_preamp_v;

	TextView tv_center1;
	TextView tv_span1;
	TextView tv_start1;
	TextView tv_stop1;

	TextView tv_specCtl_chp;
	TextView tv_specCtl_chp_bw;

	// AMPLITUDE SCALE
	TextView tv_amp_ref1;
	TextView tv_amp_scale1;
	ImageView iv_amp_preamp;
	ImageView iv_amp_atten;
	TextView tv_amp_atten1;
	ImageView iv_amp_exoff;
	TextView tv_amp_exoff1;

	// Hold
	TextView tv_hold_time1;

	// BandWidth
	ImageView iv_rbw_auto;
	TextView tv_bw_rbw2;
	ImageView iv_vbw_auto;
	TextView tv_bw_vbw2;
	TextView tv_bw_rbwvbw1;
	TextView tv_bw_avg1;
	
	TextView tv_specCtr_measuremode;
	TextView tv_peak_activeM;
	public int activeMarkerNo = 0; // Marker number, 0 means Marker number 1.
	public int[] isMarkerOnGraph; // 0 : CW, 1 : MIN, 2 : MAX
	public boolean[] isMarkerEnable;
	public boolean[] isMarkerAlwaysPeak;
	/**
	 * A count of zero makes PEAK mode enable marker 0 by itself.
	 */
	public int activeMarkerCnt = 0;

	//TDD
	RelativeLayout rl_tdd_gatedsweep_status;
	RelativeLayout rl_specctrl_tdd_block;
	ImageView iv_tdd_switch;
	/**
	 * Span string used instead of mSpan when gated sweep is on and the target type is not CA4G.
	 */
	private String mTDD_Span;

	// ======= SPECTRUM SETTINGS ========
	private int mMeasureMode = 0; // 0:RSSI, 1:CHP, 2:PEAK
	/**
	 * Measure bandwidth, shown in the bandwidth labels and sent as the channel bandwidth in CHP
	 * mode; refreshMeasureMode lowers it to the span whenever it is larger.
	 */
	private float mMeasureBW = 1;
	private float mMeasureBW_banCnt = 1;

	// Tracking position
	private int mTrackingPos = 250;
	/**
	 * Empty means unset; refreshMeasureMode then fills it from mCenterFreq.
	 */
	private String mTrackingPosFreq = "";

	// Hold&Show
	private boolean mCW_graph = true;
	private boolean mMin_graph = false;
	private boolean mMax_graph = false;
	
	// Min&Max
	private int mMinMax_interval = 10;//10s
	
	// Center&Span
	private String mCenterFreq = "";
	/**
	 * updateChart leaves the matching setup label unchanged while one of these strings is empty.
	 */
	private String mStartFreq = "";
	private String mStopFreq = "";
	private String mSpan = "";


	// RBW
	private String mRBW = "100000";
	
	// Amplitude
	private String mRefLevel = "0";
	private String mScale = "10";
	private String mPreamp = "0";
	private String mAtten = "0";
	private String mExoff = "0";
	/**
	 * "0" shows the auto attenuation icon, any other value the manual one.
	 */
	private String mAttenMode = "0";
	/**
	 * "0" shows the external-offset switch off, any other value on.
	 */
	private String mExoffMode = "0";
	
	private String mRBWMode = "0";//0 = AUTO
	private String mVBW = "0";
	private String mVBWMode = "0";
	/**
	 * Index 0 to 5 into the VBW/RBW ratio labels chosen in updateChart.
	 */
	private String mVBWRBW = "1";
	private String mAVG = "0";
	private String mSweep = "0";
	private String mHold = "0";
	private String mGatedSweepMode = "1";//0 - Gated Sweep On , 1 - Gated Sweep Off
	/**
	 * Set from mGatedSweepMode in updateChart and read by refreshMeasureMode to pick which span
	 * string to convert.
	 */
	private boolean mTDD_isGatedSweepOn;

	/**
	 * "CA4G" makes refreshMeasureMode compare the bandwidth against mSpan as it stands; any other
	 * value converts the span string to Hz first.
	 */
	private String mTargetType = "CA4G";
	
	
	/**
	 * The try block covers only the copy and the logging; the widget refresh below runs after it
	 * and parses the stored strings.
	 */
	private void updateChart(SpectrumSetupData mSpectrumSetupData) {
		try {			
			mCenterFreq = mSpectrumSetupData.getLiCenterFreq();
			mStartFreq = mSpectrumSetupData.getLiStartFreq();
			mStopFreq = mSpectrumSetupData.getLiStopFreq();
			mSpan = mSpectrumSetupData.getLiSpan();
		
			mScale = mSpectrumSetupData.getnScaleDiv();
			mRefLevel = mSpectrumSetupData.getfRefLevel();
			mPreamp = mSpectrumSetupData.getnPreampMode();
			mAtten = mSpectrumSetupData.getnAttenuation();
			mAttenMode = mSpectrumSetupData.getnAttenuationMode();
			mExoff = mSpectrumSetupData.getfExternalOffset();
			mExoffMode = mSpectrumSetupData.getnExternalOffsetMode();

			mRBW = mSpectrumSetupData.getnRBW();
			mRBWMode = mSpectrumSetupData.getnRBWMode();
			mVBW = mSpectrumSetupData.getnVBW();
			
			mVBWMode = mSpectrumSetupData.getnVBWMode();

			mVBWRBW = mSpectrumSetupData.getnVBWRBW();
			mAVG = mSpectrumSetupData.getnAverage();
			mSweep = mSpectrumSetupData.getnSweepMode();
			mHold = mSpectrumSetupData.getnHold();
			mGatedSweepMode = mSpectrumSetupData.getnGatedSweepMode();
			
			Log.d("SpectrumControl", "CA4G Update Chart!!");
			Log.d("SpectrumControl", "----- CA4G mCenterFreq = " + mCenterFreq);
			Log.d("SpectrumControl", "----- CA4G mStartFreq = " + mStartFreq);
			Log.d("SpectrumControl", "----- CA4G mStopFreq = " + mStopFreq);
			Log.d("SpectrumControl", "----- CA4G mSpan = " + mSpan);
			Log.d("SpectrumControl", "----- CA4G mScale = " + mScale);
			Log.d("SpectrumControl", "----- CA4G mRefLevel = " + mRefLevel);
			Log.d("SpectrumControl", "----- CA4G mPreamp = " + mPreamp);
			Log.d("SpectrumControl", "----- CA4G mAtten = " + mAtten);
			Log.d("SpectrumControl", "----- CA4G mAttenMode = " + mAttenMode);
			Log.d("SpectrumControl", "----- CA4G mExoff = " + mExoff);
			Log.d("SpectrumControl", "----- CA4G mExoffMode = " + mExoffMode);
			Log.d("SpectrumControl", "----- CA4G mRBW = " + mRBW);
			Log.d("SpectrumControl", "----- CA4G mRBWMode = " + mRBWMode);
			Log.d("SpectrumControl", "----- CA4G mVBW = " + mVBW);
			Log.d("SpectrumControl", "----- CA4G mVBWMode = " + mVBWMode);
			Log.d("SpectrumControl", "----- CA4G mRBWVBW = " + mVBWRBW);
			Log.d("SpectrumControl", "----- CA4G mAVG = " + mAVG);
			Log.d("SpectrumControl", "----- CA4G mSweep = " + mSweep);
			Log.d("SpectrumControl", "----- CA4G mHold = " + mHold);
			Log.d("SpectrumControl", "----- CA4G mGatedSweepMode = " + mGatedSweepMode);
			
		} catch (Exception e) {
			Log.e("SpectrumControl", e.toString());
			// The toast does not return, so the refresh below runs on whatever mix of new and
			// earlier values the fields hold.
			Toast.makeText(SpectrumControl_backup.this,
					R.string.specCtrl_toast_updataChartFail, Toast.LENGTH_LONG)
					.show();
		}

		// =====Amplitude=====
		mService.setYAxis(Float.parseFloat(mRefLevel),
				Float.parseFloat(mScale));

		// =====Center&Span======
		mService.setSpan(Float.parseFloat(mSpan));

		// =====REFRESH_CENTER=====
		if (mCenterFreq.equals("")) {
		} else {
			// Each of the four setup labels is rewritten only for a non-empty value and otherwise
			// keeps its previous text.
			tv_center1.setText(EagleeyeUtils.convertToStringRepresentation(
					Double.parseDouble(mCenterFreq), true));
		}
		if (mSpan.equals("")) {
		} else {
			tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(
					Double.parseDouble(mSpan), true));
		}
		if (mStartFreq.equals("")) {
		} else {
			tv_start1.setText(EagleeyeUtils.convertToStringRepresentation(
					Double.parseDouble(mStartFreq), true));
		}
		if (mStopFreq.equals("")) {
		} else {
			tv_stop1.setText(EagleeyeUtils.convertToStringRepresentation(
					Double.parseDouble(mStopFreq), true));
		}

		// =====REFRESH_AMPLITUDE=====
		tv_amp_ref1.setText(mRefLevel + " dBm");
		tv_amp_scale1.setText(mScale + " dB");
		// "0" means preamp off; any other string shows it on.
		if (mPreamp.equals("0")) {
			iv_amp_preamp
					.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
		} else {
			iv_amp_preamp
					.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
		}

		// Both branches write the same attenuation text; only the switch icon differs by mode.
		if (mAttenMode.equals("0")) {
			iv_amp_atten
					.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
			tv_amp_atten1.setText(mAtten + " dB");
		} else {
			iv_amp_atten
					.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
			tv_amp_atten1.setText(mAtten + " dB");
		}

		if (mExoffMode.equals("0")) {
			iv_amp_exoff
					.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
			tv_amp_exoff1.setText(mExoff + " dB");
		} else {
			iv_amp_exoff
					.setImageResource(R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
			tv_amp_exoff1.setText(mExoff + " dB");
		}

		// =====REFRESH_BW=====
		if (mRBWMode.equals("0")) {
			// RBW mode "0" shows the auto icon.
			iv_rbw_auto.setVisibility(View.VISIBLE);
		} else {
			iv_rbw_auto.setVisibility(View.GONE);
		}

		// The RBW label is formatted with false, unlike the info-panel RBW, which passes true.
		tv_bw_rbw2.setText(EagleeyeUtils.convertToStringRepresentation(
				Double.parseDouble(mRBW), false));

		try {
			if (mVBWMode.equals("0")) {
				iv_vbw_auto.setVisibility(View.VISIBLE);
			} else {
				iv_vbw_auto.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		tv_bw_vbw2.setText(EagleeyeUtils.convertToStringRepresentation(
				Double.parseDouble(mVBW), false));
		// Maps the ratio index to a label, e.g. "2" shows "0.1"; an index outside 0 to 5 leaves
		// the label unchanged, and a non-numeric string throws NumberFormatException out of
		// updateChart.
		int mVBWRBW_c = Integer.parseInt(mVBWRBW);
		switch (mVBWRBW_c) {
		case 0:
			tv_bw_rbwvbw1.setText("1");
			break;
		case 1:
			tv_bw_rbwvbw1.setText("0.3");
			break;
		case 2:
			tv_bw_rbwvbw1.setText("0.1");
			break;
		case 3:
			tv_bw_rbwvbw1.setText("0.03");
			break;
		case 4:
			tv_bw_rbwvbw1.setText("0.01");
			break;
		case 5:
			tv_bw_rbwvbw1.setText("0.003");
			break;
		}
		tv_bw_avg1.setText(mAVG);

		// Related to Hold,Min,Max
		if (mCW_graph) {
			// The hold buttons mirror the three trace flags.
			rl_hold_cw.setBackgroundResource(btnRes_ON);
		} else {
			rl_hold_cw.setBackgroundResource(btnRes_OFF);
		}

		if (mMin_graph) {
			rl_hold_min.setBackgroundResource(btnRes_ON);
			// The show flag is sent to the service only when the trace is on.
			mService.setMin_graph_show(mMin_graph);

		} else {
			rl_hold_min.setBackgroundResource(btnRes_OFF);
		}

		if (mMax_graph) {
			rl_hold_max.setBackgroundResource(btnRes_ON);
			mService.setMax_graph_show(mMax_graph);
		} else {
			rl_hold_max.setBackgroundResource(btnRes_OFF);
		}

		// An interval of zero means unlimited and turns the hold timer off; the default 10 starts
		// the timer and shows "10 s".
		if (mMinMax_interval == 0) {
			tv_hold_time1.setText("Unlimited");
			holdtimer(false);
		} else {
			holdtimer(true);
			tv_hold_time1.setText(mMinMax_interval + " s");
		}

		// ============ REFRESH INFO =============
		tv_specCtl_info_center_v.setText(EagleeyeUtils
				.convertToStringRepresentation(
						Double.parseDouble(mCenterFreq), true));
		tv_specCtl_info_start_v.setText(EagleeyeUtils
				.convertToStringRepresentation(Double.parseDouble(mStartFreq),
						true));
		tv_specCtl_info_stop_v.setText(EagleeyeUtils
				.convertToStringRepresentation(Double.parseDouble(mStopFreq),
						true));
		tv_specCtl_info_span_v.setText(EagleeyeUtils
				.convertToStringRepresentation(Double.parseDouble(mSpan), true));
		tv_specCtl_info_rbw_v.setText(EagleeyeUtils
				.convertToStringRepresentation(Double.parseDouble(mRBW), true));
		tv_specCtl_info_atten_v.setText(mAtten + " dB");
		if (mPreamp.equals("0")) {
			tv_specCtrl_preamp_v.setText(R.string.set_off);
		} else {
			tv_specCtrl_preamp_v.setText(R.string.set_on);
		}
		
		//==========TDD============
		if(mGatedSweepMode.equals("0")){
			// Gated sweep "0" means on, which shows the TDD status and block views;
			// refreshMeasureMode reads the flag set here.
			mTDD_isGatedSweepOn = true;
			rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
			rl_specctrl_tdd_block.setVisibility(View.VISIBLE);
			iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
		}else{
			mTDD_isGatedSweepOn = false;
			rl_tdd_gatedsweep_status.setVisibility(View.GONE);
			rl_specctrl_tdd_block.setVisibility(View.GONE);
			iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
		}
		
		Log.d("SpectrumControl", "# UpdateChart set mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
		
		
		// refreshMeasureMode runs last because it reads mSpan, mCenterFreq, mTDD_isGatedSweepOn
		// and the trace flags stored above.
		updateSweepMode(Integer.parseInt(mSweep));
		refreshMeasureMode();
		
	}


	/**
	 * Pushes the mode and tracking position to the service, updates the bandwidth and tracking
	 * labels, then sets the mode-specific views and markers.
	 */
	private void refreshMeasureMode() {
		Log.d("SpectrumControl", "Refresh measure mode ----> " + mMeasureMode
				+ " / Pos : " + mTrackingPos);
		// The mode is sent here for every mode and again in the CHP and PEAK branches.
		mService.setmMeasureMode(mMeasureMode, mTrackingPos);
		
		rl_measure_rssi.setBackgroundResource(btnRes_OFF);
		rl_measure_chp.setBackgroundResource(btnRes_OFF);
		rl_measure_max.setBackgroundResource(btnRes_OFF);
		
		// A parse failure in this block blanks the bandwidth and tracking labels, but the mode
		// switch below still runs.
		try {
			setRefreshLimitLine();
			Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = " + mMeasureBW);
			Log.d("SpectrumControl", "Refresh measure mode > mSpan = " + Float.valueOf(mSpan));
			
			String cal;
			
			// With CA4G, mSpan is compared as it stands and a zero span skips the clamp; e.g. span
			// "5000000" with bandwidth 20000000 sets the bandwidth to 5000000 and recomputes the
			// band count from mTrackingPos.
			if(mTargetType.equals("CA4G")){
				if (Float.valueOf(mSpan) != 0 && mMeasureBW > Float.valueOf(mSpan)) {
					mMeasureBW = Float.valueOf(mSpan);
					mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
				}				
			}else{
				// Short span strings are in MHz and get converted to Hz
				if(mTDD_isGatedSweepOn ){
					// Strings longer than four characters are taken as Hz and others multiplied by
					// 1,000,000; e.g. "20" gives 20000000 and "20000000" stays 20000000, with the
					// cast dropping any fractional part.
					long mSpan_final;

					double TDD_Span_double = Double.parseDouble(mTDD_Span);					
					if(mTDD_Span.length() > 4){
						mSpan_final = (long) TDD_Span_double * 1;
					}else{
						mSpan_final = (long) (TDD_Span_double * 1000000);
					}
					cal = String.valueOf(mSpan_final);
				}else{
					long mSpan_final;

					double Span_double = Double.parseDouble(mSpan);					
					if(mSpan.length() > 4){
						mSpan_final = (long) Span_double * 1;
					}else{
						mSpan_final = (long) (Span_double * 1000000);
					}
					cal = String.valueOf(mSpan_final);
				}

				Log.d("SpectrumControl", "Refresh measure mode > cal = " + cal+ " / " + mMeasureBW);
				// The converted span is sent to the service here, replacing the span value set in
				// updateChart.
				mService.setSpan(Float.valueOf(cal));
				// Same clamp as the CA4G branch, but against the converted span; a zero span skips
				// it.
				if (Float.valueOf(cal) != 0 && mMeasureBW > Float.valueOf(cal)) {
					mMeasureBW = Float.valueOf(cal);
					Log.d("SpectrumControl", "Refresh measure mode > cal2 = " + cal	+ " / " + mMeasureBW);
					mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
				}
			}
			Log.d("SpectrumControl", "Refresh measure mode > mMeasureBW = "	+ mMeasureBW);
			Log.d("SpectrumControl",
					"Refresh measure mode > tv_measure_bw_value.settext = "
							+ EagleeyeUtils
									.convertToStringRepresentation(Double
											.parseDouble(String
													.valueOf(mMeasureBW)),true));
			// The float goes through String.valueOf and parseDouble, e.g. 5000000.0f becomes
			// "5000000.0" before formatting.
			tv_measure_bw_value
					.setText(EagleeyeUtils.convertToStringRepresentation(
							Double.parseDouble(String.valueOf(mMeasureBW)),
							true));
			tv_specCtl_chp_bw.setText(getString(R.string.integrated_bw) + ": "
					+ EagleeyeUtils.convertToStringRepresentation(
							Double.parseDouble(String.valueOf(mMeasureBW)),
							true));

			// The tracking frequency falls back to the centre only while unset; once filled, it
			// keeps its value on later calls.
			if (mTrackingPosFreq.equals("")) {
				mTrackingPosFreq = mCenterFreq;
			}
			Log.d("SpectrumControl",
					"Refresh measure mode > mTrackingPosFreq = "
							+ mTrackingPosFreq);
			tv_measure_tracking_value
					.setText(EagleeyeUtils.convertToStringRepresentation(
							Double.parseDouble(String
									.valueOf(mTrackingPosFreq)), true));
		} catch (Exception e) {
			Log.e("SpectrumControl", e.toString());
			tv_measure_bw_value.setText("");
			tv_measure_tracking_value.setText("");
		}

		// The bandwidth row and bar start hidden, and RSSI mode leaves them that way.
		rl_measure_bw.setVisibility(View.INVISIBLE);
		rl_spc_chp_bar_parent.setVisibility(View.GONE);
		switch (mMeasureMode) {
		case (0): // RSSI
			tv_specCtr_measuremode.setText(R.string.measuremode_rssi);
			rl_measure_rssi.setBackgroundResource(btnRes_ON);
			break;

		case (1): // CHP
			rl_spc_chp_bar_parent.setVisibility(View.VISIBLE);
			rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
			tv_specCtr_measuremode.setText(R.string.measuremode_chp);
			rl_measure_chp.setBackgroundResource(btnRes_ON);
			mService.setChbw(mMeasureBW);
			tv_specCtl_chp.setVisibility(View.VISIBLE);
			tv_specCtl_chp_bw.setVisibility(View.VISIBLE);
			// When the bottom flipper shows child 14, the CHP text and bar are made INVISIBLE, so
			// they keep their layout space.
			if (btmFlipper.getDisplayedChild() == 14) {
				tv_specCtl_chp.setVisibility(View.INVISIBLE);
				tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
				rl_spc_chp_bar_parent.setVisibility(View.INVISIBLE);
			}
			rl_measure_bw.setVisibility(View.VISIBLE);
			// Mode is sent again after the channel bandwidth has been set.
			mService.setmMeasureMode(mMeasureMode, mTrackingPos);

			setChpBarWidth();
			break;

		case (2): // PEAK
			rl_spc_chp_bar_parent.setVisibility(View.VISIBLE);
			rl_spc_chp_bar.setBackgroundColor(Color.parseColor("#4000FFF2"));
			tv_specCtl_chp.setVisibility(View.VISIBLE);
			tv_specCtl_chp_bw.setVisibility(View.VISIBLE);

			Log.d("SpectrumControl",
					"refresh display = " + btmFlipper.getDisplayedChild());
			if (btmFlipper.getDisplayedChild() == 14) {
				tv_specCtl_chp.setVisibility(View.INVISIBLE);
				tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);
				rl_spc_chp_bar_parent.setVisibility(View.INVISIBLE);
			}

			tv_specCtr_measuremode.setText(R.string.measuremode_peak);
			rl_measure_max.setBackgroundResource(btnRes_ON);
			rl_measure_bw.setVisibility(View.VISIBLE);
			mService.setmMeasureMode(mMeasureMode, mTrackingPos);

			Log.d("SpectrumControl",
					"Refresh measure mode > if no marker enabled, enable no 0 marker");
			// With no active marker, marker 0 is turned on and made the active marker.
			if (activeMarkerCnt == 0) {
				rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
				tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
				isMarkerEnable[0] = true;
				activeMarkerNo = 0;
				tv_marker_m_t[0].setVisibility(View.VISIBLE);

				// The three checks run in the order MIN, MAX, CW, so the last shown trace wins the
				// graph index and label; e.g. with CW and MAX on, marker 0 ends on trace 0
				// labelled TRACE_CW, though setMarkerEnable was called for both.
				if (mMin_graph) {
					mService.setMarkerEnable(0, true, 1);
					isMarkerOnGraph[0] = 1;
					tv_marker_m_t[0].setText(TRACE_MIN);
				}
				if (mMax_graph) {
					mService.setMarkerEnable(0, true, 2);
					isMarkerOnGraph[0] = 2;
					tv_marker_m_t[0].setText(TRACE_MAX);
				}
				if (mCW_graph) {
					mService.setMarkerEnable(0, true, 0);
					isMarkerOnGraph[0] = 0;
					tv_marker_m_t[0].setText(TRACE_CW);
				}
				// Peak search and always-peak only start when some trace is shown; otherwise
				// marker 0 is marked enabled without a peak.
				if (mCW_graph || mMin_graph || mMax_graph) {
					onmSwipeUp(0);
					peakSearch(0);
					rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
					// Fixed "M1" because activeMarkerNo was just set to 0.
					tv_peak_activeM.setText("M1");
					setPeakActivedTrace(activeMarkerNo);//0
					isMarkerAlwaysPeak[activeMarkerNo] = true;
					mService.setMarkerAlwaysP(activeMarkerNo, true);
				}
			} else { // refresh text
				// Marker labels are one-based, so index 2 shows "M3".
				tv_peak_activeM.setText("M" + (activeMarkerNo + 1));
				setPeakActivedTrace(activeMarkerNo);
			}
			Log.d("onFling",
					"refreshMeasureMode > setMarkerAlwaysP true activeMarkerNo = "
							+ activeMarkerNo);
			
			setChpBarWidth();
			break;
		}
		
		// Runs after every mode, RSSI included.
		resetTrackingPositionByFreqMove();
	}
}
