/*
 * Configures a spectrum-analyzer control screen from launch data and stored settings, then builds
 * and themes its chart. The setInitData method copies Intent extras and default SharedPreferences
 * into fields. It picks sensitivity presets and hides or disables bandwidth options and bottom
 * panels by mode. The spectrumGraphInit method reads those fields to create the chart service,
 * attach its view and set dark or light colours. The setInitData method must run first, because
 * spectrumGraphInit uses the theme, limits, measure mode and target type that it fills. The
 * checkRFOptions method parses a comma-separated option string and sets the 6G option flag.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

import org.achartengine.GraphicalView;

/**
 * An Android activity whose fields hold both its bound views and the measurement settings shared
 * by setInitData and spectrumGraphInit.
 */
public class SpectrumControl extends AppCompatActivity
{
	ImageView iv_tdd_stdsignal_switch;
	private RelativeLayout mMainCurveLayout;
	private ChartService_spectrum_control mService;
	SoundEffect mSound;
	private GraphicalView mView;
	RelativeLayout rl_bottom_main_tags;
	RelativeLayout rl_bottom_main_tdd;
	RelativeLayout rl_btminfo1_start;
	RelativeLayout rl_btminfo2_center;
	RelativeLayout rl_btminfo3_stop;
	RelativeLayout rl_btminfo4_span;
	RelativeLayout rl_btminfo5_rbw;
	RelativeLayout rl_btminfo6_atten;
	RelativeLayout rl_btminfo6_autopreamp;
	RelativeLayout rl_btminfo7_preamp;
	RelativeLayout rl_btminfo8_preamp2;
	RelativeLayout rl_bwV_10k;
	RelativeLayout rl_bwV_1k;
	RelativeLayout rl_bwV_300k;
	RelativeLayout rl_bwV_3k;
	RelativeLayout rl_bwV_3m;
	RelativeLayout rl_bwV_auto;
	RelativeLayout rl_bwV_tags_120k;
	RelativeLayout rl_bwV_tags_240k;
	RelativeLayout rl_bwV_tags_60k;
	RelativeLayout rl_bw_rbwvbw;
	RelativeLayout rl_bw_vbw;
	RelativeLayout rl_specCtl_gatedsweep_seq_popup_backgound;
	RelativeLayout rl_specctr_btm_info;
	Spinner spinner_tdd_tech;
	TextView tv_amp_preamp;
	TextView tv_bw_rbwvbw1;
	TextView tv_bw_vbw2;
	TextView tv_sensitivity_preamp_title;
	TextView tv_specCtl_chp;
	TextView tv_specCtl_chp_bw;
	TextView tv_specCtl_info_atten;
	TextView tv_specCtl_info_atten_v;
	TextView tv_specCtl_info_center;
	TextView tv_specCtl_info_center_v;
	TextView tv_specCtl_info_rbw;
	TextView tv_specCtl_info_rbw_v;
	TextView tv_specCtl_info_span;
	TextView tv_specCtl_info_span_v;
	TextView tv_specCtl_info_start;
	TextView tv_specCtl_info_start_v;
	TextView tv_specCtl_info_stop;
	TextView tv_specCtl_info_stop_v;
	TextView tv_specCtr_measuremode;
	TextView tv_specCtrl_preamp;
	TextView tv_specCtrl_preamp2;
	TextView tv_specCtrl_preamp2_v;
	TextView tv_specCtrl_preamp_v;
	/**
	 * Selects the colour scheme in spectrumGraphInit: 0 gives black backgrounds with white text,
	 * and any other value gives the inverse.
	 */
	private int mSpectrumGraphTheme = 0;
	private String mAddr = null;
	private int mPowerLimit_current = -50;
	private int mPowerLimit_rssi = 0;
	private int mPowerLimit_chp = 0;
	private int mPowerLimit_peak = 0;
	private int mMeasureMode = 0;
	/**
	 * Set in setInitData to the "masureBW" preference multiplied by one million, so a stored "1"
	 * becomes 1000000.0.
	 */
	private float mMeasureBW = 1.0f;
	/**
	 * Filled by calTrackingBwban using mTrackingPos, which setInitData does not change from 250.
	 */
	private float mMeasureBW_banCnt = 1f;
	private int mInterval = 500;
	private int mDistance = 50;
	private int mGPSSource = 1;
	private boolean isPowerLimit_line_current = true;
	private boolean isPowerLimit_line_rssi = true;
	private boolean isPowerLimit_line_chp = true;
	private boolean isPowerLimit_line_peak = true;
	private int mSweepMode = 0;
	private int mSensitivityMode = 0;
	private int mTrackingPos = 250;
	private boolean mMin_graph = false;
	private boolean mMax_graph = false;
	private int mMinMax_interval = 10;
	/**
	 * These string defaults are replaced by setInitData, which assigns each extra and substitutes
	 * its own fallback when the extra is null.
	 */
	private String mCenterFreq = "100000000";
	private String mStartFreq = "9900000";
	private String mStopFreq = "11000000";
	private String mSpan = "1000000";
	private String mRBW = "100000";
	private String mRefLevel = "0";
	private String mScale = "10";
	private String mSweep = "0";
	private String mHold = "0";
	private String devicename = "";
	private boolean mAlarmOnOff_spectrum = false;
	private String mTargetType = "CA4G";
	/**
	 * Passed to the chart service constructor in spectrumGraphInit, so it must be assigned before
	 * that call.
	 */
	private final ChpBandHandler chpbandHandler;
	private boolean ca5g_6Goption;
	private String m_bGSSLicense;
	/**
	 * Must hold at least six entries, because spectrumGraphInit colours indexes 0 to 5.
	 */
	TextView tv_specCtl_info_marker[];
	/**
	 * Sensitivity preset values taken from the "normal_" or "high_" preferences, chosen by
	 * mSensitivityMode. They stay null if the mode is neither 0 nor 1.
	 */
	private String mSensitivity_Span;
    private String mSensitivity_Rbw;
    private String mSensitivity_RbwMode;
    private String mSensitivity_Atten;
    private String mSensitivity_AttenMode;
    private String mSensitivity_Preamp;
    private String mSensitivity_Sweep;

	private boolean mTDD_isGPSLock;
	private boolean mTDD_SeqPopEnabled;
	private int mTDD_StdSignal;
    private String mConType;
    private String mOperationMode;
    private boolean m_isTAGSModeOn;
    /**
     * True only when the "RANTAGSEnable" preference string is exactly "true".
     */
    private boolean m_bRANTAGSEnable;
    private String mTAGSMode;
    private String mRANTAGSMode;

	/**
	 * Copies launch extras and preferences into fields and adjusts which controls are shown. It
	 * dereferences mSound and several bound views, so those must be initialised before this call.
	 * The Intent must also carry extras.
	 */
	public void setInitData(Intent intent)
	{
		// Bundle getters return 0, false or null for absent keys, so a missing extra resets the
		// field rather than keeping its initializer.
		mSpectrumGraphTheme = intent.getExtras().getInt("mSpectrumGraphTheme");
		mAddr = intent.getExtras().getString("ipaddr");
		m_bGSSLicense = intent.getExtras().getString("GSSlicense");

		Log.d("SpectrumControl", "setInitData m_bGSSLicense = " + m_bGSSLicense);

		mPowerLimit_current = intent.getExtras().getInt("mPowerLimit_current");
		mPowerLimit_rssi = intent.getExtras().getInt("mPowerLimit_rssi");
		mPowerLimit_chp = intent.getExtras().getInt("mPowerLimit_chp");
		mPowerLimit_peak = intent.getExtras().getInt("mPowerLimit_peak");
		isPowerLimit_line_current = intent.getExtras().getBoolean("isPowerLimit_line_current");
		isPowerLimit_line_rssi = intent.getExtras().getBoolean("isPowerLimit_line_rssi");

		Log.d("SpectrumControl", "setInitData " + isPowerLimit_line_chp );

		isPowerLimit_line_chp = intent.getExtras().getBoolean("isPowerLimit_line_chp");
		isPowerLimit_line_peak = intent.getExtras().getBoolean("isPowerLimit_line_peak");
		// The key is spelled "mMasureMode", so the sender must use the same spelling or the mode
		// reads as 0.
		mMeasureMode = intent.getExtras().getInt("mMasureMode");
		Log.d("SpectrumControl", "mMasureMode = " + mMeasureMode);
		mInterval = intent.getExtras().getInt("mInterval");
		mDistance = intent.getExtras().getInt("mDistance");
		mGPSSource = intent.getExtras().getInt("mGPSSource");
		mMin_graph = intent.getExtras().getBoolean("mMin_graph");
		mMax_graph = intent.getExtras().getBoolean("mMax_graph");
		mMinMax_interval = intent.getExtras().getInt("mMinMax_interval");
		mCenterFreq = intent.getExtras().getString("mCenterFreq");

		Log.d("SpectrumControl", "setInitData mCenterFreq = " + mCenterFreq );

		mStartFreq = intent.getExtras().getString("mStartFreq");
		mStopFreq = intent.getExtras().getString("mStopFreq");
		mSpan = intent.getExtras().getString("mSpan");

        // Falls back to fixed values only when an extra was absent. For example, with no "mSpan"
        // extra the span becomes "10000000".
        if (mCenterFreq == null)
            mCenterFreq = "1000000000";
        if (mStartFreq == null)
            mStartFreq = "99000000";
        if (mStopFreq == null)
            mStopFreq = "101000000";
        if (mSpan == null)
            mSpan = "10000000";

		mRBW = intent.getExtras().getString("mRBW");
		mScale = intent.getExtras().getString("mScale");
		mRefLevel = intent.getExtras().getString("mRefLevel");
		devicename = intent.getExtras().getString("devicename");
		mAlarmOnOff_spectrum = intent.getExtras().getBoolean("mAlarmOnOff_spectrum");
		// Forwards the alarm setting to the sound helper right away, so mSound must already exist.
		mSound.setAlarmEnable(mAlarmOnOff_spectrum);

		mSweepMode = intent.getExtras().getInt("mSweepMode");
		// Mirrors the numeric sweep mode as a string; for example, 1 becomes "1".
		mSweep = String.valueOf(mSweepMode);

		mTDD_isGPSLock = intent.getExtras().getBoolean("tdd_gpslock");
        mConType = intent.getExtras().getString("ConType");

        mTargetType = intent.getExtras().getString("TargetType");
		mHold = intent.getExtras().getString("mHold");

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// The preference is stored as text. A non-numeric value makes parseDouble throw
		// NumberFormatException.
		mMeasureBW = (float) (Double.parseDouble(SP.getString("masureBW", "1")) * 1000000.0f);
		Log.d("SpectrumControl", " setInitData mMeasureBW : " + mMeasureBW);

        if (mSpan != null)
            mMeasureBW_banCnt =(float)calTrackingBwban(mTrackingPos);

		// Integer.parseInt throws on a non-numeric preference. A value other than 0 or 1 falls to
		// the default branch and loads no preset.
		mSensitivityMode = Integer.parseInt(SP.getString("sensitivitymode", "1"));
		Log.d("SpectrumControl", "Sensitivity Mode (from setting) ------------> "+mSensitivityMode);
		switch(mSensitivityMode){
			case 0:
				mSensitivity_Span = SP.getString("normal_span", "2000000");
				mSensitivity_Rbw = SP.getString("normal_rbw", "1000000");
				mSensitivity_RbwMode = SP.getString("normal_rbwmode", "1");
				mSensitivity_Atten = SP.getString("normal_atten", "10");
				mSensitivity_AttenMode = SP.getString("normal_attenmode", "0");
				mSensitivity_Preamp = SP.getString("normal_preamp", "0");
				mSensitivity_Sweep = SP.getString("normal_sweepmode", "0");
				break;
			case 1:
				mSensitivity_Span = SP.getString("high_span", "10000000");
				mSensitivity_Rbw = SP.getString("high_rbw", "100000");
				mSensitivity_RbwMode = SP.getString("high_rbwmode", "1");
				mSensitivity_Atten = SP.getString("high_atten", "0");
				mSensitivity_AttenMode = SP.getString("high_attenmode", "1");
				mSensitivity_Preamp = SP.getString("high_preamp", "1");
				mSensitivity_Sweep = SP.getString("high_sweepmode", "1");
				break;
			default:
				break;
		}

		Log.d("SpectrumControl", "#tdd setInitData() ");
		// The standard-signal index is reset to 0 on every call before the gated-sweep defaults
		// are applied for it.
		mTDD_StdSignal = 0;
		mTDD_SeqPopEnabled = SP.getBoolean("tdd_seq_enable", true);

		SetGatedSweepDefault(mTDD_StdSignal);
		
		Log.d("SpectrumControl", "#tdd mTDD_StdSignal =  " + mTDD_StdSignal  );
		Log.d("SpectrumControl", "#tdd mTDD_SeqPopEnabled =  " + mTDD_SeqPopEnabled  );

		mOperationMode = SP.getString("OperationMode", "0");

		Log.d("SpectrumControl", "setInitData mOperationMode = " + mOperationMode +" / "+mMeasureMode);

		mTAGSMode = SP.getString("ih_mode", "0");
		Log.d("SpectrumControl", "setInitData mOperationMode mTAGSMode = " + mTAGSMode);

		// The flag is stored as a string, and equals is case-sensitive, so "TRUE" yields false.
		mRANTAGSMode = SP.getString("RANTAGSEnable", "true");
		if(mRANTAGSMode.equals("true"))
		{
			m_bRANTAGSEnable = true;
		}
		else
		{
			m_bRANTAGSEnable = false;
		}
		Log.d("SpectrumControl", "setInitData mOperationMode RANTAGSEnable = " + m_bRANTAGSEnable);


		// TAGS mode "1" hides the six ordinary VBW choices, disables the RBW/VBW rows and shows
		// "---". Any other mode hides the three TAGS choices instead.
		if( mTAGSMode.equals("1") )
		{
			m_isTAGSModeOn = true;

			rl_bwV_auto.setVisibility(View.GONE);
			rl_bwV_3m.setVisibility(View.GONE);
			rl_bwV_300k.setVisibility(View.GONE);
			rl_bwV_10k.setVisibility(View.GONE);
			rl_bwV_3k.setVisibility(View.GONE);
			rl_bwV_1k.setVisibility(View.GONE);
			
			rl_bw_vbw.setEnabled(false);
			rl_bw_rbwvbw.setEnabled(false);
			tv_bw_vbw2.setText("---");
			tv_bw_rbwvbw1.setText("---");
		}
		else
		{
			m_isTAGSModeOn = false;

			rl_bwV_tags_240k.setVisibility(View.GONE);
			rl_bwV_tags_120k.setVisibility(View.GONE);
			rl_bwV_tags_60k.setVisibility(View.GONE);
			
		}

		// These blocks only hide panels and never make one visible, so their effects combine. For
		// example, CA4G with operation mode "0" and TAGS mode "1" hides both the TAGS and TDD
		// panels.
		if( mTargetType.equals("CA4G"))
		{
			rl_bottom_main_tags.setVisibility(View.GONE);
		}


		// Operation mode "1" hides both bottom panels. Mode "0" keeps only the panel for the
		// active TAGS setting. Any other mode leaves them as set above.
		if( mOperationMode.equals("1"))
		{
			rl_bottom_main_tdd.setVisibility(View.GONE);
			rl_bottom_main_tags.setVisibility(View.GONE);
		}
		else if( mOperationMode.equals("0"))
		{
			if( mTAGSMode.equals("1"))
			{
				rl_bottom_main_tdd.setVisibility(View.GONE);
			}
			else
			{
				rl_bottom_main_tags.setVisibility(View.GONE);
			}
		}
		

		Log.d("SpectrumControl", " Intent >> ");
		Log.d("SpectrumControl", " mAddr : " + mAddr);
		Log.d("SpectrumControl", " mMeasureMode : " + mMeasureMode);
		Log.d("SpectrumControl", " mMeasureBW : " + mMeasureBW);
		Log.d("SpectrumControl", " mMeasureBW_banCnt : " + mMeasureBW_banCnt);
		Log.d("SpectrumControl", " mInterval : " + mInterval);
		Log.d("SpectrumControl", " mDistance : " + mDistance);
		Log.d("SpectrumControl", " mGPSSource : " + mGPSSource);
		Log.d("SpectrumControl", "mPowerLimit_current = " + mPowerLimit_current);
		Log.d("SpectrumControl", "mPowerLimit_rssi = " + mPowerLimit_rssi);
		Log.d("SpectrumControl", "mPowerLimit_chp = " + mPowerLimit_chp);
		Log.d("SpectrumControl", "mPowerLimit_peak = " + mPowerLimit_peak);
		Log.d("SpectrumControl", "isPowerLimit_line_current = " + isPowerLimit_line_current);
		Log.d("SpectrumControl", "isPowerLimit_line_rssi = " + isPowerLimit_line_rssi);
		Log.d("SpectrumControl", "isPowerLimit_line_chp = " + isPowerLimit_line_chp);
		Log.d("SpectrumControl", "isPowerLimit_line_peak = " + isPowerLimit_line_peak);
		Log.d("SpectrumControl", " mMin_graph : " + mMin_graph);
		Log.d("SpectrumControl", " mMax_graph : " + mMax_graph);
		Log.d("SpectrumControl", " mMinMax_interval : " + mMinMax_interval);
		Log.d("SpectrumControl", " mCenterFreq : " + mCenterFreq);
		Log.d("SpectrumControl", " mStartFreq : " + mStartFreq);
		Log.d("SpectrumControl", " mStopFreq : " + mStopFreq);
		Log.d("SpectrumControl", " mSpan : " + mSpan);
		Log.d("SpectrumControl", " mScale : " + mScale);
		Log.d("SpectrumControl", " mRefLevel : " + mRefLevel);
		Log.d("SpectrumControl", " devicename : " + devicename);
		Log.d("SpectrumControl", " mSweepMode : " + mSweepMode);
		Log.d("SpectrumControl", " mConType : " + mConType);
		Log.d("SpectrumControl", " mAlarmOnOff_spectrum : " + mAlarmOnOff_spectrum);

	}

	/**
	 * Builds the chart inside its layout, pushes measurement settings to the chart service and
	 * applies theme colours. It reads fields filled by setInitData, so calling it earlier would
	 * use the field initializers.
	 */
	private void spectrumGraphInit()
	{
		mMainCurveLayout = (RelativeLayout) findViewById(R.id.rl_specCtl_specView_graph);
		// A new chart service is created on each call, bound to this activity and the band
		// handler.
		mService = new ChartService_spectrum_control(this, chpbandHandler);
		// The dataset is set up before the renderer, and the graphical view is requested only
		// after both exist.
		mService.setXYMultipleSeriesDataset();
		mMainCurveLayout.setBackgroundColor(Color.BLACK);

		mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
		mView = mService.getGraphicalView();

		// The chart view fills the whole layout, both width and height.
		mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The limit lines, measure mode with tracking position, channel bandwidth and alarm state
		// are all sent after the view is attached.
		setRefreshLimitLine();
		mService.setmMeasureMode(mMeasureMode, mTrackingPos);
		mService.setChbw(mMeasureBW);
		mService.setAlarmOnOff(mAlarmOnOff_spectrum);
		if (mSpectrumGraphTheme == 0)
		{
			mMainCurveLayout.setBackgroundColor(Color.BLACK);
			rl_specctr_btm_info.setBackgroundColor(Color.BLACK);

			tv_specCtl_info_center.setTextColor(Color.WHITE);
			tv_specCtl_info_start.setTextColor(Color.WHITE);
			tv_specCtl_info_stop.setTextColor(Color.WHITE);
			tv_specCtl_info_span.setTextColor(Color.WHITE);

			tv_specCtl_info_center_v.setTextColor(Color.WHITE);
			tv_specCtl_info_start_v.setTextColor(Color.WHITE);
			tv_specCtl_info_stop_v.setTextColor(Color.WHITE);
			tv_specCtl_info_span_v.setTextColor(Color.WHITE);

			tv_specCtl_info_rbw.setTextColor(Color.WHITE);
			tv_specCtl_info_atten.setTextColor(Color.WHITE);
			tv_specCtrl_preamp.setTextColor(Color.WHITE);
			tv_specCtrl_preamp2.setTextColor(Color.WHITE);
			tv_specCtl_info_rbw_v.setTextColor(Color.WHITE);
			tv_specCtl_info_atten_v.setTextColor(Color.WHITE);
			tv_specCtrl_preamp_v.setTextColor(Color.WHITE);
			tv_specCtrl_preamp2_v.setTextColor(Color.WHITE);

			for (int i = 0; i < 6; i++)
				tv_specCtl_info_marker[i].setTextColor(Color.WHITE);

			// The alpha byte sets translucency: 0x54 is about 33 percent opaque, and 0x70 (112) is
			// about 44 percent.
			tv_specCtr_measuremode.setTextColor(Color.parseColor("#54FFFFFF"));    //84
			tv_specCtl_chp.setTextColor(Color.parseColor("#70FFFFFF"));     //112
			tv_specCtl_chp_bw.setTextColor(Color.parseColor("#70FFFFFF"));

			rl_btminfo1_start.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo2_center.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo3_stop.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo4_span.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo5_rbw.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo6_atten.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo6_autopreamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo7_preamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
			rl_btminfo8_preamp2.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);

			rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox);
		}
		else
		{
			mMainCurveLayout.setBackgroundColor(Color.WHITE);
			rl_specctr_btm_info.setBackgroundColor(Color.WHITE);

			tv_specCtl_info_center.setTextColor(Color.BLACK);
			tv_specCtl_info_start.setTextColor(Color.BLACK);
			tv_specCtl_info_stop.setTextColor(Color.BLACK);
			tv_specCtl_info_span.setTextColor(Color.BLACK);

			tv_specCtl_info_center_v.setTextColor(Color.BLACK);
			tv_specCtl_info_start_v.setTextColor(Color.BLACK);
			tv_specCtl_info_stop_v.setTextColor(Color.BLACK);
			tv_specCtl_info_span_v.setTextColor(Color.BLACK);

			tv_specCtl_info_rbw.setTextColor(Color.BLACK);
			tv_specCtl_info_atten.setTextColor(Color.BLACK);
			tv_specCtrl_preamp.setTextColor(Color.BLACK);
			tv_specCtrl_preamp2.setTextColor(Color.BLACK);
			tv_specCtl_info_rbw_v.setTextColor(Color.BLACK);
			tv_specCtl_info_atten_v.setTextColor(Color.BLACK);
			tv_specCtrl_preamp_v.setTextColor(Color.BLACK);
			tv_specCtrl_preamp2_v.setTextColor(Color.BLACK);

			for (int i = 0; i < 6; i++)
				tv_specCtl_info_marker[i].setTextColor(Color.BLACK);

			tv_specCtr_measuremode.setTextColor(Color.parseColor("#54000000"));    //84
			tv_specCtl_chp.setTextColor(Color.parseColor("#70000000"));     //112
			tv_specCtl_chp_bw.setTextColor(Color.parseColor("#70000000"));

			rl_btminfo1_start.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo2_center.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo3_stop.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo4_span.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo5_rbw.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo6_atten.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo6_autopreamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo7_preamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
			rl_btminfo8_preamp2.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);

			rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox_w);
		}

		// For CA5G targets the three preamp labels switch to the "preamp1" strings.
		if (mTargetType.equals("CA5G"))
		{
			tv_amp_preamp.setText(R.string.preamp1);
			tv_specCtrl_preamp.setText(R.string.preamp1dot);
			tv_sensitivity_preamp_title.setText(R.string.preamp1);
		}

		// CA4G targets use the standard-signal switch image, and all other targets use the
		// technology spinner, so exactly one of the two is visible.
		if ( mTargetType.equals("CA4G") )
		{
			iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
			spinner_tdd_tech.setVisibility(View.GONE);
		}
		else
		{
			spinner_tdd_tech.setVisibility(View.VISIBLE);
			iv_tdd_stdsignal_switch.setVisibility(View.GONE);
		}

		// The target type reaches the chart service last, after the theme and labels are set.
		mService.setTargetType(mTargetType);
	}

	/**
	 * Parses a comma-separated option string and sets ca5g_6Goption when the first token is
	 * "enabled". The flag is only ever set to true here and never cleared.
	 */
	private int checkRFOptions(String strValue)
	{
		Byte byOpt1 = 0x00;
		Byte byOpt2 = 0x00;
		Byte byOpt3 = 0x00;

		Log.d("SpectrumControl", "checkRFOptions = " + strValue);

		int byRet = byOpt1 | byOpt2 | byOpt3;

		// An empty string returns 0 right away and leaves ca5g_6Goption unchanged. A null argument
		// would already have been concatenated into the log line as "null" and would then throw
		// here.
		if (strValue.length() == 0)
		{
			return 0;
		}

		// For example, "enabled,x" splits into ["enabled","x"] and sets the flag. "disabled"
		// leaves the flag as it was.
		String strOption[] = strValue.split(",");

		if (strOption[0].equals("enabled"))
		{
			ca5g_6Goption = true;
		}

		Log.d("SpectrumControl", "checkRFOptions ca5g_6Goption " + ca5g_6Goption);

		return byRet;
	}
}
