package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;

/**
 * Spectrum settings screen. Two sensitivity profiles, one per sensitivity mode, live in the
 * default SharedPreferences, and the mSensitivity_ fields hold the values of the profile currently
 * loaded.
 */
public class SpectrumControl extends AppCompatActivity{

    // common string
    String STR_ATTEN;
    String STR_PREAMP;
    String STR_RBW;
    String STR_SPAN;
    String STR_SWEEP;

    // views
    private ImageView iv_sensitivity_atten_switch;
    private ImageView iv_sensitivity_mode_switch;
    private ImageView iv_sensitivity_preamp_switch;
    private ImageView iv_sensitivity_rbw_auto;
    private ImageView iv_sensitivity_sweep_switch;
    private SharedPreferences mSP;
    private RelativeLayout rl_bottom_main_tags;
    private RelativeLayout rl_bottom_main_tdd;
    private RelativeLayout rl_bwV_10k;
    private RelativeLayout rl_bwV_1k;
    private RelativeLayout rl_bwV_300k;
    private RelativeLayout rl_bwV_3k;
    private RelativeLayout rl_bwV_3m;
    private RelativeLayout rl_bwV_auto;
    private RelativeLayout rl_bwV_tags_120k;
    private RelativeLayout rl_bwV_tags_240k;
    private RelativeLayout rl_bwV_tags_60k;
    private RelativeLayout rl_bw_rbwvbw;
    private RelativeLayout rl_bw_vbw;
    private TextView tv_bw_rbwvbw1;
    private TextView tv_bw_vbw2;
    private TextView tv_sensitivity_atten;
    private TextView tv_sensitivity_rbw;
    private TextView tv_sensitivity_span;

    // data
    // app status
    private int mSpectrumGraphTheme = 0;
    private String   mInstrumentIp = null;
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi= 0;
    private int mPowerLimit_chp= 0;
    private int mPowerLimit_peak= 0;

    private int mMeasureMode = 0;
    private float mMeasureBW = 1;
    private float mMeasureBW_banCnt = 1;

    private int mInterval = 500;
    private int mDistance = 50;

    private int mGPSSource = 1;

    private boolean mPowerLimit_line_current = true;
    private boolean mPowerLimit_line_rssi= true;
    private boolean mPowerLimit_line_chp= true;
    private boolean mPowerLimit_line_peak= true;

    // sensitivity
    private int mTrackingPos  = 250;
    private int mSweepMode = 0;
    private int mSensitivityMode = 0;


    // alarm
    private boolean mAlarmOnOff_spectrum = false;
    private SoundEffect mSound;

    // min max hold
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;



    // common string
    private String mOperationMode = "";
    private String mOperationHuntingMode = "";
    private String mInstrumentSelectRanTags = "";
    private String mInstrumentFamily = "ONA";
    private String mInstrumentConnectionType = "wifi";


    private String mInstrumentDeviceName = "";
    private String mInstrumentOptionGatedSweep = "";

    /**
     * Sensitivity values are kept as the strings stored in preferences. Span, RBW and attenuation
     * must parse as numbers wherever they are displayed or checked.
     */
    private String mSensitivity_Span = "";
    private String         mSensitivity_Rbw = "";
    private String         mSensitivity_RbwMode = "";
    private String         mSensitivity_Atten = "";
    private String         mSensitivity_AttenMode = ""; //mode
    private String         mSensitivity_Preamp = "";
    private String         mSensitivity_Sweep = "";

    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";

    private String mRefLevel = "0";
    private String mScale = "10";
    private String mHold = "0";

    //TDD
    private int mTDD_StdSignal = 0;
    private boolean mTDD_GpsLock = false;
    private boolean mTDD_SeqPopEnabled = true;

    /**
     * mTAGS_ModeActive follows "ih_mode" equal to "1" and mTAGS_RanModeActive follows
     * "RANTAGSEnable". Both are set in InitData.
     */
    private boolean mTAGS_ModeActive  = false;
    private boolean mTAGS_RanModeActive = false;  //mInstrumentSelectRanTags

    public void setSensitivityPreampStatus(String status) {
        // The check reads the preamp value already held, not the requested status, so while preamp
        // is "1" and attenuation is above 10, e.g. "15", a call only shows the toast and changes
        // nothing. Attenuation must parse as a number or parseDouble throws. Status values other
        // than "0" and "1" are ignored.
        if (mSensitivity_Preamp.equals("1") && Double.parseDouble(mSensitivity_Atten) > 10) { //preamp on case : Max. atten is 10dB
            Toast.makeText(this, R.string.specCtrl_toast_err_invalidpreamp, Toast.LENGTH_LONG).show();
        } else if (status.equals("1")) {
            mSensitivity_Preamp = "1";
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
        } else if (status.equals("0")) {
            mSensitivity_Preamp = "0";
            iv_sensitivity_preamp_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        }
    }

    public void setSensitivitySweepStatus(String status) {
        // Only "0" and "1" are accepted; other values leave the sweep state and icon unchanged.
        if (status.equals("0")) {
            mSensitivity_Sweep = "0";
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_normal);
        } else if (status.equals("1")) {
            mSensitivity_Sweep = "1";
            iv_sensitivity_sweep_switch.setImageResource(R.drawable.map_spectrum_control_sweepmode_switch_fast);
        }
    }

    // Default sensitivity profile values per key:
    // {key, value for mode 0, value for the other mode}
    private static final String[][] SENSITIVITY_DEFAULTS = {
            {"span",     "2000000",  "10000000"},
            {"rbw",      "1000000",  "100000"},
            {"rbwmode",  "1",        "1"},
            {"atten",    "10",       "0"},
            {"attenmode","0",        "1"},
            {"preamp",   "0",        "1"},
            {"sweepmode","0",        "1"},
    };

    /**
     * Each missing key falls back to the built-in default for that mode, so a profile loads even
     * before InitDefaultSensitivityMode has written anything.
     */
    private void loadSensitivityProfile(int mode) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String p = sensitivityPrefix(mode);
        mSensitivity_Span     = sp.getString(p + "span",      sensitivityDefault("span", mode));
        mSensitivity_Rbw      = sp.getString(p + "rbw",       sensitivityDefault("rbw", mode));
        mSensitivity_RbwMode  = sp.getString(p + "rbwmode",   sensitivityDefault("rbwmode", mode));
        mSensitivity_Atten    = sp.getString(p + "atten",     sensitivityDefault("atten", mode));
        mSensitivity_AttenMode= sp.getString(p + "attenmode", sensitivityDefault("attenmode", mode));
        mSensitivity_Preamp   = sp.getString(p + "preamp",    sensitivityDefault("preamp", mode));
        mSensitivity_Sweep    = sp.getString(p + "sweepmode", sensitivityDefault("sweepmode", mode));
    }

    private static String sensitivityDefault(String key, int mode) {
        for (String[] row : SENSITIVITY_DEFAULTS) {
            // Mode 0 reads the second column and every other mode the third, so any mode but 0
            // gets the same defaults as mode 1. An unknown key yields "".
            if (row[0].equals(key)) return row[mode == 0 ? 1 : 2];
        }
        return "";
    }

    public void saveSensitivityProfile() {    //save current mode's values
        // The mode is inverted here and inverted back when written below, so "sensitivitymode"
        // always receives the current mode: mode 0 writes "0" and mode 1 writes "1". The toast
        // reports the high mode whenever the current mode is not 0.
        int mode = (mSensitivityMode == 0) ? 1 : 0;
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        // Values go under the prefix of the current mode, so each mode keeps its own stored
        // profile and saving one never overwrites the other.
        String p = sensitivityPrefix(mSensitivityMode);
        editor.putString("sensitivitymode", mode == 0 ? "1" : "0");
        editor.putString(p + "span",      mSensitivity_Span);
        editor.putString(p + "rbw",       mSensitivity_Rbw);
        editor.putString(p + "rbwmode",   mSensitivity_RbwMode);
        editor.putString(p + "atten",     mSensitivity_Atten);
        editor.putString(p + "attenmode", mSensitivity_AttenMode);
        editor.putString(p + "preamp",    mSensitivity_Preamp);
        editor.putString(p + "sweepmode", mSensitivity_Sweep);
        // apply() is asynchronous, so the toast can appear before the values reach disk.
        editor.apply();
        Toast.makeText(this,
                mode == 0 ? R.string.sensitivity_mode_high_applied : R.string.sensitivity_mode_normal_applied,
                Toast.LENGTH_SHORT).show();
    }

    public void refreshSensitivityMode(int mode) {
        mSensitivityMode = mode;
        // The profile is loaded before any view is drawn, because every view below reads the
        // freshly loaded fields.
        loadSensitivityProfile(mSensitivityMode);   //refresh sensitivity mode values

        // image
        if (mSensitivityMode == 0) {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_normal_vertical);
        } else {
            iv_sensitivity_mode_switch.setImageResource(R.drawable.map_spectrum_control_sensitivitymode_switch_high_vertical);
        }

        // display
        tv_sensitivity_span.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true));

        // RBW mode "0" shows the auto marker; any other value hides it.
        if (mSensitivity_RbwMode.equals("0")) {
            iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
        } else {
            iv_sensitivity_rbw_auto.setVisibility(View.GONE);
        }
        tv_sensitivity_rbw.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw),false));

        setSensitivityAttenStatus(mSensitivity_AttenMode);
        tv_sensitivity_atten.setText(mSensitivity_Atten + " "+ "dB");
        // Runs after attenuation is loaded, so a profile with preamp "1" and attenuation above 10
        // shows the error toast and keeps the loaded preamp value.
        setSensitivityPreampStatus(mSensitivity_Preamp);
        setSensitivitySweepStatus(mSensitivity_Sweep); //sweep normal/fast
    }

    public void updateSensitivityMode(int mode, String status) {
        // mode selects the control to redraw: 0 span, 1 RBW, 2 attenuation, 3 preamp, 4 sweep.
        // status is used only by 3 and 4, and any other mode does nothing.
        switch (mode) {
            case 0:  //span mode case
                tv_sensitivity_span.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Span), true));
                break;
            case 1:  //rbw mode case
                if (mSensitivity_RbwMode.equals("0")) {
                    iv_sensitivity_rbw_auto.setVisibility(View.VISIBLE);
                } else {
                    iv_sensitivity_rbw_auto.setVisibility(View.GONE);
                }
                tv_sensitivity_rbw.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSensitivity_Rbw),false));
                break;
            case 2:  //atten mode case
                // image
                if (mSensitivity_AttenMode.equals("0")) {
                    // Attenuation mode "0" shows the auto icon; any other value shows manual.
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                } else {
                    iv_sensitivity_atten_switch.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                }
                // display
                tv_sensitivity_atten.setText(mSensitivity_Atten + " " + "dB");
                break;
            case 3:  //amp mode case
                setSensitivityPreampStatus(status);
                break;
            case 4:  //sweep mode case
                setSensitivitySweepStatus(status); //sweep normal/fast
                break;
            default:
                break;
        }
    }

    public void setSensitivityMode() {
        sendSensitivitySetup();
        updateSpectrumValue(STR_SPAN, mSensitivity_Span);
        updateSpectrumValue(STR_RBW, mSensitivity_Rbw);
        updateSpectrumValue(STR_ATTEN, mSensitivity_Atten);
        // Only "0" counts as Off or Normal; any other stored value is reported as On or Fast.
        updateSpectrumValue(STR_PREAMP, (mSensitivity_Preamp.equals("0")) ? "Off" : "On");
        updateSpectrumValue(STR_SWEEP, (mSensitivity_Sweep.equals("0")) ? "Normal" : "Fast");
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity applied, span = " + mSensitivity_Span + ", rbw = " + mSensitivity_Rbw
                + ", atten = " + mSensitivity_Atten + ", preamp = " + mSensitivity_Preamp
                + ", sweep = " + mSensitivity_Sweep);
    }

    // first launch only : write both default profiles to SharedPreferences.
    // Re-launches are left untouched.
    public void InitDefaultSensitivityMode() {
        Context context = getBaseContext();
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value other than "0" counts as already written. A missing key reads as "0",
        // so the defaults are written.
        if (!mSP.getString("initial", "0").equals("0")) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "sensitivity defaults already written");
            return;
        }
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "writing the default sensitivity profiles");
        SharedPreferences.Editor editor = mSP.edit();
        putSensitivityDefaults(editor, 0);
        putSensitivityDefaults(editor, 1);
        // The flag goes into the same editor as both profiles, so one apply() commits them
        // together. apply() updates the in-memory preferences at once and writes to disk
        // asynchronously.
        editor.putString("initial", "1");
        editor.apply();
    }

    private static void putSensitivityDefaults(SharedPreferences.Editor editor, int mode) {
        String p = sensitivityPrefix(mode);
        for (String[] row : SENSITIVITY_DEFAULTS) {
            // This uses the same mode-to-column rule as sensitivityDefault, so the defaults
            // written here match the ones loadSensitivityProfile falls back to.
            editor.putString(p + row[0], row[mode == 0 ? 1 : 2]);
        }
    }

    public void InitData(Intent intent) {
        // getExtras() returns null when the intent carries no extras, and the getters below would
        // then throw. Missing keys read as 0, false or null.
        Bundle extras = intent.getExtras();
        mSpectrumGraphTheme = extras.getInt("mSpectrumGraphTheme");
        mInstrumentIp = extras.getString("ipaddr");
        mInstrumentDeviceName = extras.getString("devicename");
        mInstrumentConnectionType = extras.getString("ConType");
        mInstrumentFamily = extras.getString("TargetType");
        mInstrumentOptionGatedSweep = extras.getString("GSSlicense");

        mPowerLimit_current = extras.getInt("mPowerLimit_current");
        mPowerLimit_rssi = extras.getInt("mPowerLimit_rssi");
        mPowerLimit_chp = extras.getInt("mPowerLimit_chp");
        mPowerLimit_peak = extras.getInt("mPowerLimit_peak");
        mPowerLimit_line_current = extras.getBoolean("isPowerLimit_line_current");
        mPowerLimit_line_rssi = extras.getBoolean("isPowerLimit_line_rssi");
        mPowerLimit_line_chp = extras.getBoolean("isPowerLimit_line_chp");
        mPowerLimit_line_peak = extras.getBoolean("isPowerLimit_line_peak");

        mMeasureMode = extras.getInt("mMasureMode");
        mInterval = extras.getInt("mInterval");
        mDistance = extras.getInt("mDistance");
        mGPSSource = extras.getInt("mGPSSource");

        mMin_graph = extras.getBoolean("mMin_graph");
        mMax_graph = extras.getBoolean("mMax_graph");
        mMinMax_interval = extras.getInt("mMinMax_interval");
        mHold = extras.getString("mHold");

        mAlarmOnOff_spectrum = extras.getBoolean("mAlarmOnOff_spectrum");
        mSound.setAlarmEnable(mAlarmOnOff_spectrum);

        mTDD_GpsLock = extras.getBoolean("tdd_gpslock");

        Context context = getBaseContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // "masureBW" is stored in MHz and converted to Hz here, e.g. "1" gives 1000000 and "0.5"
        // gives 500000. A non-numeric value throws NumberFormatException.
        mMeasureBW = (float) ( Double.parseDouble(sp.getString("masureBW","1")) * 1000000);
        mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);
        // Defaults to mode 1 when nothing was saved. The stored value must parse as an integer.
        mSensitivityMode = Integer.parseInt(sp.getString("sensitivitymode","1"));
        loadSensitivityProfile(mSensitivityMode); //load sensitivity values
        // Values other than 0 and 1, such as -1 or 7, become 2 on the next line.
        mTDD_StdSignal = Integer.parseInt(sp.getString("tdd_stdsignal","0"));
        mTDD_StdSignal = (mTDD_StdSignal == 0 || mTDD_StdSignal == 1) ? mTDD_StdSignal : 2; //max.range check (0,1/2)
        mTDD_SeqPopEnabled = sp.getBoolean("tdd_seq_enable",true);//TDD

        mOperationMode = sp.getString("OperationMode","0");
        mOperationHuntingMode = sp.getString("ih_mode","0");
        mInstrumentSelectRanTags = sp.getString("RANTAGSEnable","true");
        // A missing "RANTAGSEnable" key counts as enabled, because its default is "true".
        mTAGS_RanModeActive = mInstrumentSelectRanTags.equals("true") ? true : false;
        mTAGS_ModeActive = mOperationHuntingMode.equals("1") ? true : false;

        // Exactly one set of bandwidth choices stays visible: TAGS mode hides the six standard
        // ones, and any other mode hides the three TAGS ones. Every view listed must already be
        // bound, or setVisibility throws.
        RelativeLayout[]  rl_bwV_ban = null;  //bandwidth band views to hide
        if( mTAGS_ModeActive)
        {
            rl_bwV_ban = new RelativeLayout[6];
            rl_bwV_ban[0] = rl_bwV_auto;
            rl_bwV_ban[1] = rl_bwV_3m;
            rl_bwV_ban[2] = rl_bwV_300k;
            rl_bwV_ban[3] = rl_bwV_10k;
            rl_bwV_ban[4] = rl_bwV_3k;
            rl_bwV_ban[5] = rl_bwV_1k;
        }else
        {
            rl_bwV_ban = new RelativeLayout[3];
            rl_bwV_ban[0] = rl_bwV_tags_240k;
            rl_bwV_ban[1] = rl_bwV_tags_120k;
            rl_bwV_ban[2] = rl_bwV_tags_60k;
        }

        for(RelativeLayout tmp : rl_bwV_ban)
            {  tmp.setVisibility(View.GONE);  }

        // In TAGS mode the VBW and RBW/VBW rows cannot be selected and show "---" instead of a
        // value.
        if( mTAGS_ModeActive)
       {   rl_bw_vbw.setEnabled(false);
           rl_bw_rbwvbw.setEnabled(false);
           tv_bw_vbw2.setText("---");
           tv_bw_rbwvbw1.setText("---");
       }

        // "1" hides both bottom bars, "0" keeps only the bar matching the TAGS state, and any
        // other value leaves both visible.
        if(mOperationMode.equals("1"))
        {
            rl_bottom_main_tdd.setVisibility(View.GONE);
            rl_bottom_main_tags.setVisibility(View.GONE);
        }
        else if(mOperationMode.equals("0"))
        {
            if(mTAGS_ModeActive)
            {
                rl_bottom_main_tdd.setVisibility(View.GONE);
            }
            else{
                rl_bottom_main_tags.setVisibility(View.GONE);
            }
        }

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "instrument = " + mInstrumentDeviceName + ", ip = " + mInstrumentIp
                + ", connection = " + mInstrumentConnectionType + ", family = " + mInstrumentFamily
                + ", gated sweep licence = " + mInstrumentOptionGatedSweep);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "operation mode = " + mOperationMode + ", ih mode = " + mOperationHuntingMode
                + ", ran tags = " + mTAGS_RanModeActive + ", sensitivity mode = " + mSensitivityMode
                + ", tdd standard = " + mTDD_StdSignal + ", tdd sequence popup = " + mTDD_SeqPopEnabled);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "centre = " + mCenterFreq + ", start = " + mStartFreq + ", stop = " + mStopFreq
                + ", span = " + mSpan + ", rbw = " + mRBW + ", scale = " + mScale
                + ", reference level = " + mRefLevel + ", sweep mode = " + mSweepMode);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "measure mode = " + mMeasureMode + ", bandwidth = " + mMeasureBW
                + ", tracking band count = " + mMeasureBW_banCnt + ", gps source = " + mGPSSource
                + ", alarm = " + mAlarmOnOff_spectrum + ", min hold = " + mMin_graph
                + ", max hold = " + mMax_graph + ", hold interval = " + mMinMax_interval);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "power limit current = " + mPowerLimit_current + ", rssi = " + mPowerLimit_rssi
                + ", chp = " + mPowerLimit_chp + ", peak = " + mPowerLimit_peak
                + ", lines = " + mPowerLimit_line_current + "/" + mPowerLimit_line_rssi
                + "/" + mPowerLimit_line_chp + "/" + mPowerLimit_line_peak);

    }

}
