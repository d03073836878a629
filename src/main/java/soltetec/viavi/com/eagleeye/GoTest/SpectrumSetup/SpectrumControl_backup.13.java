/*
 * Holds the state of a spectrum control activity and fills it in two stages. setInitData copies
 * the launching intent's extras (frequencies, power limits, measure mode, theme, alarm) into
 * fields. It also reads measure bandwidth, the sensitivity profile, the TDD sequence flag and the
 * operation mode from the default shared preferences. spectrumGraphInit then builds the chart
 * through ChartService_spectrum_control, passes it those stored values, and colours the chart and
 * bottom info panel for a black or white theme. The intent stage has to run first for the chart to
 * see intent values, and both stages use views and the sound helper that must already be bound.
 * checkRFOptions reads a comma-separated option string and can raise the ca5g_6Goption flag.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

import org.achartengine.GraphicalView;

/**
 * Spectrum control screen: reads the incoming intent settings, applies the
 * colour and background theme of the spectrum view, and reads the stored
 * sensitivity and option values.
 */
public class SpectrumControl_backup extends Activity{
    /**
     * setInitData calls setAlarmEnable on this directly, so it must be assigned before that method
     * runs.
     */
    SoundEffect mSound;
    // RelativeLayout
    private RelativeLayout mMainCurveLayout;
    /**
     * Info panel containers that spectrumGraphInit re-skins per theme; rl_bottom_main_tdd is
     * hidden by setInitData when the operation mode preference is "1".
     */
    RelativeLayout rl_specctr_btm_info, rl_btminfo1_start,
            rl_btminfo2_center, rl_btminfo3_stop, rl_btminfo4_span, rl_btminfo5_rbw,
            rl_btminfo6_atten,rl_btminfo6_autopreamp, rl_btminfo7_preamp, rl_bottom_main_tdd,rl_specCtl_gatedsweep_seq_popup_backgound;
    // Chart
    private ChartService_spectrum_control mService;
    /**
     * Chart view from mService, added to mMainCurveLayout so that it fills it.
     */
    private GraphicalView mView;

    // TextView
    TextView tv_specCtl_info_start, tv_specCtl_info_stop, tv_specCtl_info_span, tv_specCtl_info_center,
            tv_specCtl_info_rbw, tv_specCtl_info_atten, tv_specCtl_info_start_v, tv_specCtl_info_stop_v,
            tv_specCtl_info_span_v, tv_specCtl_info_center_v, tv_specCtl_info_rbw_v, tv_specCtl_info_atten_v,
            tv_specCtl_chp, tv_specCtl_chp_bw, tv_specCtrl_preamp,tv_specCtrl_preamp_v,tv_amp_preamp,tv_sensitivity_preamp_title;
    TextView tv_specCtr_measuremode;

    /**
     * spectrumGraphInit colours indexes 0 to 5, so this array needs at least six non-null entries
     * by then.
     */
    TextView[] tv_specCtl_info_marker;

    // int
    private int mSpectrumGrapgTheme = 0, mPowerLimit_current = -50, mPowerLimit_rssi = 0, mPowerLimit_chp = 0, mPowerLimit_peak = 0,
            mMeasureMode = 0, mInterval = 500, mDistance = 50, mGPSSource = 1, mSweepMode = 0, mSensitivityMode = 0, mTrackingPos = 250,
            mMinMax_interval = 10, mTDD_StdSignal = 0;

    // float
    private float mMeasureBW = 1, mMeasureBW_banCnt = 1;

    // boolean
    private boolean isPowerLimit_line_current = true, isPowerLimit_line_rssi = true, isPowerLimit_line_chp = true,
            isPowerLimit_line_peak = true, mMin_graph = false, mMax_graph = false, mAlarmOnOff_spectrum = false,
            mTDD_isGPSLock, mTDD_SeqPopEnabled;

    // sensitivity
    private String mSensitivity_Span, mSensitivity_Rbw, mSensitivity_RbwMode,
            mSensitivity_Atten, mSensitivity_AttenMode, mSensitivity_Preamp,
            mSensitivity_Sweep;

    // String
    private String  mCenterFreq = "", mStartFreq = "", mStopFreq = "", mSpan = "", mRBW = "100000",
            mRefLevel = "0", mScale = "10", mSweep = "0", mHold = "0", devicename = "",mTargetType = "CA4G"
            ,mAddr = null,m_bGSSLicense , mOperationMode, mConType;
    /**
     * Handed unchanged to the ChartService_spectrum_control constructor in spectrumGraphInit.
     */
    private ChpBandHandler chpbandHandler;

    /**
     * Only checkRFOptions sets this, and only to true; nothing shown clears it, so once raised it
     * stays raised.
     */
    private boolean ca5g_6Goption;

    /**
     * Copies launch settings into fields and derives preference-based values. Bundle getters
     * return 0, false or null for absent keys, so a missing "mInterval" turns the field's initial
     * 500 into 0, and a missing string key leaves that field null. The bundle from getExtras()
     * must be non-null.
     */
    public void setInitData(Intent intent){
        mSpectrumGrapgTheme = intent.getExtras().getInt("mSpectrumGrapgTheme");
        mAddr = intent.getExtras().getString("mAddr");
        m_bGSSLicense = intent.getExtras().getString("gssLicense");
        Log.d("SpectrumControl","setInitData m_bGSSLicense = "+m_bGSSLicense);

        mPowerLimit_current = intent.getExtras().getInt("mPowerLimit_current");
        mPowerLimit_rssi = intent.getExtras().getInt("mPowerLimit_rssi");
        mPowerLimit_chp = intent.getExtras().getInt("mPowerLimit_chp");
        mPowerLimit_peak = intent.getExtras().getInt("mPowerLimit_peak");
        isPowerLimit_line_current = intent.getExtras().getBoolean("isPowerLimit_line_current");
        isPowerLimit_line_rssi = intent.getExtras().getBoolean("isPowerLimit_line_rssi");
        Log.d("SpectrumControl","setInitData "+isPowerLimit_line_chp);
        // The log line above runs before this read, so it prints the value the field held
        // beforehand.
        isPowerLimit_line_chp = intent.getExtras().getBoolean("isPowerLimit_line_chp");
        isPowerLimit_line_peak = intent.getExtras().getBoolean("isPowerLimit_line_peak");

        // The extra key is spelled "mMasureMode"; a launcher writing a different key gets mode 0.
        mMeasureMode = intent.getExtras().getInt("mMasureMode");
        mInterval = intent.getExtras().getInt("mInterval");
        mDistance = intent.getExtras().getInt("mDistance");
        mGPSSource = intent.getExtras().getInt("mGPSSource");

        mMin_graph = intent.getExtras().getBoolean("mMin_graph");
        mMax_graph = intent.getExtras().getBoolean("mMax_graph");
        mMinMax_interval = intent.getExtras().getInt("mMinMax_interval");

        mCenterFreq = intent.getExtras().getString("mCenterFreq");
        Log.d("SpectrumControl","setInitData mCenterFreq = "+mCenterFreq);
        mStartFreq = intent.getExtras().getString("mStartFreq");
        mStopFreq = intent.getExtras().getString("mStopFreq");
        mSpan = intent.getExtras().getString("mSpan");
        mRBW = intent.getExtras().getString("mRBW");
        mScale = intent.getExtras().getString("mScale");
        mRefLevel = intent.getExtras().getString("mRefLevel");
        devicename = intent.getExtras().getString("devicename");
        Log.d("SpectrumControl","devicename = "+devicename);

        mAlarmOnOff_spectrum = intent.getExtras().getBoolean("mAlarmOnOff_spectrum");
        // Pushes the alarm flag straight into the sound helper, so the alarm state follows this
        // intent rather than any earlier one.
        mSound.setAlarmEnable(mAlarmOnOff_spectrum);

        mSweepMode = intent.getExtras().getInt("mSweepMode");
        Log.d("SpectrumControl","setInitData mSweepMode = "+mSweepMode);
        // Keeps a string copy of the sweep mode alongside the int, e.g. mode 1 gives "1".
        mSweep = String.valueOf(mSweepMode);
        mTDD_isGPSLock = intent.getExtras().getBoolean("tdd_gpslock");
        SharedPreferences SP = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        // The stored text is parsed as a double and scaled by 10^6 before narrowing to float, e.g.
        // "1" gives 1.0E6 and "2.5" gives 2.5E6; text that is not a number makes parseDouble throw
        // NumberFormatException.
        mMeasureBW = (float) (Double.parseDouble(SP.getString("masureBW",
                "1")) * Math.pow(10, 6));
        Log.d("SpectrumControl", " setInitData mMeasureBW : " + mMeasureBW);

        // Derived from the fixed mTrackingPos of 250, not from anything in the intent.
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);

        // Defaults to "1", so with no stored preference the High profile below is used.
        mSensitivityMode = Integer.parseInt(SP.getString("sensitivitymode","1"));
        Log.d("SpectrumControl","Sensitivity Mode (from setting) ------------> "+mSensitivityMode);

        // Only 0 and 1 are handled; any other stored mode leaves the seven sensitivity strings as
        // they were, which is null on a first call.
        switch(mSensitivityMode){
            case 0: // Normal
                mSensitivity_Span = SP.getString("normal_span","2000000");
                mSensitivity_Rbw = SP.getString("normal_rbw","1000000");
                mSensitivity_RbwMode = SP.getString("normal_rbwmode","1");
                mSensitivity_Atten = SP.getString("normal_atten","10");
                mSensitivity_AttenMode = SP.getString("normal_attenmode","0");
                mSensitivity_Preamp = SP.getString("normal_preamp","0");
                mSensitivity_Sweep = SP.getString("normal_sweepmode","0");
                break;
            case 1: // High
                mSensitivity_Span = SP.getString("high_span","10000000");
                mSensitivity_Rbw = SP.getString("high_rbw","100000");
                mSensitivity_RbwMode = SP.getString("high_rbwmode","1");
                mSensitivity_Atten = SP.getString("high_atten","0");
                mSensitivity_AttenMode = SP.getString("high_attenmode","1");
                mSensitivity_Preamp = SP.getString("high_preamp","1");
                mSensitivity_Sweep = SP.getString("high_sweepmode","1");
                break;
        }

        Log.d("SpectrumControl","#tdd setInitData() ");
        // Reset to 0 on every call so that SetGatedSweepDefault always starts from the same signal
        // index.
        mTDD_StdSignal = 0;
        // Defaults to true when the preference has never been written.
        mTDD_SeqPopEnabled = SP.getBoolean("tdd_seq_enable", true);
        SetGatedSweepDefault(mTDD_StdSignal);
        Log.d("SpectrumControl","#tdd mTDD_StdSignal =  "+mTDD_StdSignal);
        Log.d("SpectrumControl","#tdd mTDD_SeqPopEnabled =  "+mTDD_SeqPopEnabled);



        mConType = intent.getExtras().getString("mConType");
        mTargetType = intent.getExtras().getString("mTargetType");
        mHold = intent.getExtras().getString("mHold");
        // Read from preferences, not the intent; "0" is the default when unset.
        mOperationMode = SP.getString("OperationMode", "0");

        Log.d("SpectrumControl","setInitData mOperationMode = "+mOperationMode+" / "+mMeasureMode);

        // Operation mode "1" hides the bottom TDD bar; for other values its visibility is left
        // unchanged.
        if(mOperationMode.equals("1")) { //tdd mode
            rl_bottom_main_tdd.setVisibility(View.GONE);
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
        Log.d("SpectrumControl", " mAlarmOnOff_spectrum : "+mAlarmOnOff_spectrum);

    }

    /**
     * Builds the chart and applies the theme. The dataset and renderer are set on the service
     * before the view is fetched, and the view is added with MATCH_PARENT in both directions.
     * Limit lines, measure mode, channel bandwidth and alarm state are then passed from fields
     * that setInitData filled.
     */
    private void spectrumGraphInit() {
        mMainCurveLayout = (RelativeLayout) findViewById(R.id.rl_specCtl_specView_graph);
        mService = new ChartService_spectrum_control(this,chpbandHandler);

        mService.setXYMultipleSeriesDataset();
        // The background is set to black here and set again by the theme switch below, so only the
        // switch decides the final colour.
        mMainCurveLayout.setBackgroundColor(Color.BLACK);
        // The renderer receives the theme and the current power limit, so both must hold their
        // intent values before this call.
        mService.setXYMultipleSeriesRenderer(mSpectrumGrapgTheme,mPowerLimit_current);
        mView = mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setRefreshLimitLine();
        // mTrackingPos goes along with the mode; it is the same 250 used for the band count in
        // setInitData.
        mService.setmMeasureMode(mMeasureMode,mTrackingPos);
        mService.setChbw(mMeasureBW);
        mService.setAlarmOnOff(mAlarmOnOff_spectrum);

        // Only 0 selects the black theme; every other value, including unexpected ones, falls to
        // the white theme.
        switch(mSpectrumGrapgTheme){
            case 0: // Black Theme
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
                tv_specCtl_info_rbw_v.setTextColor(Color.WHITE);
                tv_specCtl_info_atten_v.setTextColor(Color.WHITE);
                tv_specCtrl_preamp_v.setTextColor(Color.WHITE);

                for (int i = 0; i < 6; i++) {
                    tv_specCtl_info_marker[i].setTextColor(Color.WHITE);
                }
                // In "#AARRGGBB" strings the first two hex digits are alpha, so these labels are
                // partly transparent white; 0x70 is more opaque than 0x54, so the channel power
                // labels show more strongly than the measure mode label.
                tv_specCtr_measuremode.setTextColor(Color.parseColor("#54FFFFFF"));
                tv_specCtl_chp.setTextColor(Color.parseColor("#70FFFFFF"));
                tv_specCtl_chp_bw.setTextColor(Color.parseColor("#70FFFFFF"));

                // Each theme uses its own drawable pair, with "_wt" and "_w" variants for white,
                // so a new bottom button must be added to both branches.
                rl_btminfo1_start.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_btminfo2_center.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_btminfo3_stop.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_btminfo4_span.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_btminfo5_rbw.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_btminfo6_atten.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_btminfo6_autopreamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_btminfo7_preamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info);
                rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox);

                break;
            default: //White Theme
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
                tv_specCtl_info_rbw_v.setTextColor(Color.BLACK);
                tv_specCtl_info_atten_v.setTextColor(Color.BLACK);
                tv_specCtrl_preamp_v.setTextColor(Color.BLACK);

                for (int i = 0; i < 6; i++) {
                    tv_specCtl_info_marker[i].setTextColor(Color.BLACK);
                }
                // The white theme mirrors the black one with black text and the same alpha values.
                tv_specCtr_measuremode.setTextColor(Color.parseColor("#54000000"));
                tv_specCtl_chp.setTextColor(Color.parseColor("#70000000"));
                tv_specCtl_chp_bw.setTextColor(Color.parseColor("#70000000"));

                rl_btminfo1_start.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_btminfo2_center.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_btminfo3_stop.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_btminfo4_span.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_btminfo5_rbw.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_btminfo6_atten.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_btminfo6_autopreamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_btminfo7_preamp.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
                rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox_w);

                break;
        }

        // Only the exact string "CA5G" swaps both preamp labels to R.string.preamp1; other target
        // types keep the text from the layout.
        if(mTargetType.equals("CA5G")) {
            tv_amp_preamp.setText(R.string.preamp1);
            tv_sensitivity_preamp_title.setText(R.string.preamp1);
        }

        // Passed last, after all styling, so the service receives the target type that setInitData
        // stored.
        mService.setTargetType(mTargetType);
    }

    /**
     * Parses a comma-separated option list. strValue must be non-null, since length() is called on
     * it directly. An empty string returns at once. The three bytes OR'ed into the result are all
     * 0x00 in this code, so the return is 0 on every path, and the flag is the method's only
     * effect.
     */
    private int checkRFOptions(String strValue) {
        int byRet = 0x00;

        Byte by24GFunc = (byte) 0x00;
        Byte by6GFunc = (byte) 0x00;
        Byte byMIMOFunc = (byte) 0X00;

        Log.d("SpectrumControl", "checkRFOptions = " + strValue);

        // Stops before split, so "" never reaches the option check and the flag is left alone.
        if (strValue.length() == 0) return byRet;

        // Only index 0 is examined; "enabled,x,y" raises the flag, while "x,enabled" does not.
        String[] strOption = strValue.split(",");

        // first entry switches the 5G/6G option on
        if (strOption[0].equals("enabled")) {
            ca5g_6Goption = true;
        }

        Log.d("SpectrumControl", "checkRFOptions ca5g_6Goption " + ca5g_6Goption);

        // Each byte is unboxed and widened to int before the OR.
        byRet = by24GFunc | by6GFunc | byMIMOFunc ;

        return byRet;
    }

}
