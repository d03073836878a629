package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

import org.achartengine.GraphicalView;

/**
 * Activity showing a spectrum chart. setInitData copies the launch extras and stored settings into
 * fields and adjusts the views; spectrumGraphInit then builds the chart from those fields.
 */
public class SpectrumControl extends AppCompatActivity {
    private int mSpectrumGraphTheme = 0;
    private String mAddr = null;
    private String m_bGSSLicense;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;

    private int mMeasureMode = 0;
    private float mMeasureBW = 1;
    private float mMeasureBW_banCnt = 1;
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
    SoundEffect mSound;
    private String mTargetType = "CA4G";
    private ChartService_spectrum_control mService;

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
    private boolean m_bRANTAGSEnable;
    private String mTAGSMode;
    private String mRANTAGSMode;

    Spinner spinner_tdd_tech;
    ImageView iv_tdd_stdsignal_switch;
    RelativeLayout rl_bottom_main_tdd, rl_bottom_main_tags;
    RelativeLayout rl_bwV_auto, rl_bwV_3m, rl_bwV_300k, rl_bwV_10k, rl_bwV_3k, rl_bwV_1k;
    RelativeLayout rl_bwV_tags_240k, rl_bwV_tags_120k, rl_bwV_tags_60k;
    RelativeLayout rl_bw_rbwvbw, rl_bw_vbw;

    TextView tv_bw_rbwvbw1, tv_bw_vbw2;
    private final ChpBandHandler chpbandHandler;

    private RelativeLayout mMainCurveLayout;
    private GraphicalView mView;

    TextView tv_specCtl_info_marker[];
    TextView tv_specCtl_info_start, tv_specCtl_info_center, tv_specCtl_info_stop, tv_specCtl_info_span;
    TextView tv_specCtl_info_start_v, tv_specCtl_info_center_v, tv_specCtl_info_stop_v, tv_specCtl_info_span_v;
    TextView tv_specCtl_info_rbw, tv_specCtl_info_atten, tv_specCtrl_preamp, tv_specCtrl_preamp2;
    TextView tv_specCtl_info_rbw_v, tv_specCtl_info_atten_v, tv_specCtrl_preamp_v, tv_specCtrl_preamp2_v;

    RelativeLayout rl_specctr_btm_info;
    TextView tv_specCtr_measuremode;
    TextView tv_specCtl_chp;
    TextView tv_specCtl_chp_bw;
    TextView tv_sensitivity_preamp_title;
    TextView tv_amp_preamp;
    RelativeLayout rl_specCtl_gatedsweep_seq_popup_backgound;
    RelativeLayout rl_btminfo1_start, rl_btminfo2_center, rl_btminfo3_stop, rl_btminfo4_span, rl_btminfo5_rbw, rl_btminfo6_atten, rl_btminfo6_autopreamp, rl_btminfo7_preamp, rl_btminfo8_preamp2;

    public void setInitData(Intent intent) {
        // Every read goes through getExtras(), which returns null when the intent has no extras,
        // so the intent must carry extras. A missing int key reads as 0, a boolean as false and a
        // string as null, replacing the field initializers; an absent "mInterval" gives 0, not
        // 500.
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
        Log.d("SpectrumControl", "setInitData " + isPowerLimit_line_chp);
        isPowerLimit_line_chp = intent.getExtras().getBoolean("isPowerLimit_line_chp");
        isPowerLimit_line_peak = intent.getExtras().getBoolean("isPowerLimit_line_peak");
        // The key is read as "mMasureMode"; the sender must use this exact spelling, or the mode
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
        Log.d("SpectrumControl", "setInitData mCenterFreq = " + mCenterFreq);
        mStartFreq = intent.getExtras().getString("mStartFreq");
        mStopFreq = intent.getExtras().getString("mStopFreq");
        mSpan = intent.getExtras().getString("mSpan");

        // Only these four frequencies get a fallback when their extra is absent, and the fallbacks
        // differ from the field initializers ("1000000000" here against "100000000"). mRBW,
        // mScale, mRefLevel, mHold, devicename, mConType and mTargetType stay null when absent.
        if (mCenterFreq == null) mCenterFreq = "1000000000";
        if (mStartFreq == null) mStartFreq = "99000000";
        if (mStopFreq == null) mStopFreq = "101000000";
        if (mSpan == null) mSpan = "10000000";

        mRBW = intent.getExtras().getString("mRBW");
        mScale = intent.getExtras().getString("mScale");
        mRefLevel = intent.getExtras().getString("mRefLevel");

        devicename = intent.getExtras().getString("devicename");
        mAlarmOnOff_spectrum = intent.getExtras().getBoolean("mAlarmOnOff_spectrum");
        // mSound must already be assigned before this method runs; nothing here creates it.
        mSound.setAlarmEnable(mAlarmOnOff_spectrum);

        mSweepMode = intent.getExtras().getInt("mSweepMode");
        mSweep = String.valueOf(mSweepMode);

        mTDD_isGPSLock = intent.getExtras().getBoolean("tdd_gpslock");

        mConType = intent.getExtras().getString("ConType");
        // mTargetType is compared with equals below and in spectrumGraphInit, so a missing
        // "TargetType" extra throws NullPointerException.
        mTargetType = intent.getExtras().getString("TargetType");

        mHold = intent.getExtras().getString("mHold");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The setting is a string, so a non-numeric value makes parseDouble throw
        // NumberFormatException. For example, "1" gives 1000000 Hz and "0.2" gives 200000 Hz.
        String masureBW = preferences.getString("masureBW", "1");
        // Setting is in MHz, stored in Hz
        mMeasureBW = (float) (Double.parseDouble(masureBW) * 1000000);
        Log.d("SpectrumControl", " setInitData mMeasureBW : " + mMeasureBW);
        // mSpan cannot be null here because of the fallback above, so the band count is always
        // recomputed from mTrackingPos.
        if (mSpan != null) {
            mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        }

        // parseInt throws on a non-integer setting. Only modes 0 and 1 load the mSensitivity_*
        // fields; any other value leaves them unchanged, which is null on a first call.
        mSensitivityMode = Integer.parseInt(preferences.getString("sensitivitymode", "1"));
        Log.d("SpectrumControl", "Sensitivity Mode (from setting) ------------> " + mSensitivityMode);

        switch (mSensitivityMode) {
            case 0:
                mSensitivity_Span = preferences.getString("normal_span", "2000000");
                mSensitivity_Rbw = preferences.getString("normal_rbw", "1000000");
                mSensitivity_RbwMode = preferences.getString("normal_rbwmode", "1");
                mSensitivity_Atten = preferences.getString("normal_atten", "10");
                mSensitivity_AttenMode = preferences.getString("normal_attenmode", "0");
                mSensitivity_Preamp = preferences.getString("normal_preamp", "0");
                mSensitivity_Sweep = preferences.getString("normal_sweepmode", "0");
                break;

            case 1:
                mSensitivity_Span = preferences.getString("high_span", "10000000");
                mSensitivity_Rbw = preferences.getString("high_rbw", "100000");
                mSensitivity_RbwMode = preferences.getString("high_rbwmode", "1");
                mSensitivity_Atten = preferences.getString("high_atten", "0");
                mSensitivity_AttenMode = preferences.getString("high_attenmode", "1");
                mSensitivity_Preamp = preferences.getString("high_preamp", "1");
                mSensitivity_Sweep = preferences.getString("high_sweepmode", "1");
                break;
        }

        //tdd
        Log.d("SpectrumControl", "#tdd setInitData() ");
        // The standard signal is reset to 0 on every call, so SetGatedSweepDefault always receives
        // 0 here, whatever was chosen before.
        mTDD_StdSignal = 0;
        mTDD_SeqPopEnabled = preferences.getBoolean("tdd_seq_enable", true);

        SetGatedSweepDefault(mTDD_StdSignal);

        Log.d("SpectrumControl", "#tdd mTDD_StdSignal =  " + mTDD_StdSignal);
        Log.d("SpectrumControl", "#tdd mTDD_SeqPopEnabled =  " + mTDD_SeqPopEnabled);

        mOperationMode = preferences.getString("OperationMode", "0");
        Log.d("SpectrumControl", "setInitData mOperationMode = " + mOperationMode + " / " + mMeasureMode);
        mTAGSMode = preferences.getString("ih_mode", "0");
        Log.d("SpectrumControl", "setInitData mOperationMode mTAGSMode = " + mTAGSMode);
        // The flag is stored as a string. Only the exact, case-sensitive "true" enables it, so
        // "True" or "1" give false.
        mRANTAGSMode = preferences.getString("RANTAGSEnable", "true");

        if (mRANTAGSMode.equals("true")) {
            m_bRANTAGSEnable = true;
        } else {
            m_bRANTAGSEnable = false;
        }
        Log.d("SpectrumControl", "setInitData mOperationMode RANTAGSEnable = " + m_bRANTAGSEnable);

        // The view fields must be bound before this method runs, or these calls throw
        // NullPointerException. TAGS mode "1" hides the standard bandwidth choices and disables
        // both RBW/VBW rows. Any other mode hides the three TAGS-only choices instead.
        if (mTAGSMode.equals("1")) { // ON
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
        } else {
            m_isTAGSModeOn = false;
            rl_bwV_tags_240k.setVisibility(View.GONE);
            rl_bwV_tags_120k.setVisibility(View.GONE);
            rl_bwV_tags_60k.setVisibility(View.GONE);
        }

        // These checks only ever hide panels and never show one again, so a panel hidden by an
        // earlier call stays hidden.
        if (mTargetType.equals("CA4G")) {
            rl_bottom_main_tags.setVisibility(View.GONE);
        }

        // Operation mode "1" hides both bottom panels. Mode "0" keeps exactly one, TDD or TAGS
        // depending on mTAGSMode. Any other value leaves them as the target-type check set them.
        if (mOperationMode.equals("1")) {
            rl_bottom_main_tdd.setVisibility(View.GONE);
            rl_bottom_main_tags.setVisibility(View.GONE);
        } else if (mOperationMode.equals("0")) {
            if (mTAGSMode.equals("1")) {
                rl_bottom_main_tdd.setVisibility(View.GONE);
            } else {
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
     * Builds the chart and applies the theme from the current field values, so setInitData must
     * run first for the intent's theme, limit, measure mode and alarm settings to take effect. The
     * chart view is added to the layout only after the renderer is configured.
     */
    private void spectrumGraphInit(){
        mMainCurveLayout = (RelativeLayout)findViewById(R.id.rl_specCtl_specView_graph);
        mService = new ChartService_spectrum_control(SpectrumControl.this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        // The theme branch below sets this background again and decides the final color.
        mMainCurveLayout.setBackgroundColor(Color.BLACK);
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
        mView=mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setRefreshLimitLine();
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        mService.setChbw(mMeasureBW);
        mService.setAlarmOnOff(mAlarmOnOff_spectrum);

        // Theme 0 is the dark scheme; every other value falls to the light scheme.
        if(mSpectrumGraphTheme == 0){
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

            // The marker array must hold at least six TextViews, or this loop throws
            // ArrayIndexOutOfBoundsException.
            final int marker_count = 6;
            for(int i = 0; i < marker_count; i++) {
                tv_specCtl_info_marker[i].setTextColor(Color.WHITE);
            }

            // The leading byte is alpha: 0x54 is 84 of 255, about 33% opaque, and 0x70 is 112 of
            // 255, about 44%. These labels therefore stay dimmer than the values.
            tv_specCtr_measuremode.setTextColor(Color.parseColor("#54FFFFFF"));
            tv_specCtl_chp.setTextColor(Color.parseColor("#70FFFFFF"));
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
        else{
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

            final int marker_count = 6;
            for(int i = 0; i < marker_count; i++) {
                tv_specCtl_info_marker[i].setTextColor(Color.BLACK);
            }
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
            rl_btminfo8_preamp2.setBackgroundResource(R.drawable.btn_map_spectrl_btm_info_wt);
            rl_specCtl_gatedsweep_seq_popup_backgound.setBackgroundResource(R.drawable.map_spectrum_control_gatesweep_learn_backgrounbox_w);
        }

        // Only CA5G relabels the preamp captions; other targets keep the layout's text.
        if (mTargetType.equals("CA5G")) {
            tv_amp_preamp.setText(R.string.preamp1);
            tv_specCtrl_preamp.setText(R.string.preamp1dot);
            tv_sensitivity_preamp_title.setText(R.string.preamp1);
        }

        // CA4G uses the standard-signal switch. Every other target type, CA5G included, uses the
        // technology spinner instead.
        if (mTargetType.equals("CA4G")) {
            iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
            spinner_tdd_tech.setVisibility(View.GONE);
        } else {
            spinner_tdd_tech.setVisibility(View.VISIBLE);
            iv_tdd_stdsignal_switch.setVisibility(View.GONE);
        }

        mService.setTargetType(mTargetType);
    }
}
