package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsFPS;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;

public class SpectrumControl extends AppCompatActivity {

    //ui content variable declare
    private RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];

    private RelativeLayout rl_sepcCtl_info_markerarea;

    private TextView[] tv_specCtl_info_marker = new TextView[6];

    private TextView tv_specCtl_chp;
    private TextView tv_specCtl_chp_bw;

    //power limit value
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;

    private int mMeasureMode = 0;

    /**
     * Measurement bandwidth in Hz. onPause saves it in MHz.
     */
    private float mMeasureBW = 1.0f;

    private boolean mPowerLimit_line_rssi = true;
    private boolean mPowerLimit_line_chp = true;
    private boolean mPowerLimit_line_peak = true;

    private int mSweepMode = 0;
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";

    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_GatedSweepMode= false;

    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();


    /**
     * Charting is stopped and the instrument closed before every setting is written to the default
     * preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopChartSchedule();

        mInstrument.close();
        mStatusConnected = false;
        // The receiver is unregistered only for the usb connection. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        if (mInstrumentConnectionType.equals("usb")) {
            unregisterReceiver(mUsbReceiver);
        }

        // mMeasureBW is held in Hz, rounded to a whole Hz, then saved in MHz, so 2500000.4 Hz is
        // saved as 2.5. Math.round(float) returns an int, so anything above 2147483647 Hz
        // saturates there.
        float tmpMeasBW = Math.round(mMeasureBW) / 1000000.0f;
        // Anything under 1 kHz, including the 1.0 default (0.000001 MHz), is saved as 0.001.
        if (tmpMeasBW < 0.001f)
            tmpMeasBW = 0.001f;
        // mSweep is refreshed from mSweepMode, so the "sweepmode" and "mSweepMode" keys always
        // hold the same value.
        mSweep = String.valueOf(mSweepMode);

        // Numbers are stored as strings, so whatever reads these keys back has to parse them, and
        // the key names have to match the reader exactly.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("measuremode", String.valueOf(mMeasureMode));
        edit.putString("masureBW", String.valueOf(tmpMeasBW));
        edit.putBoolean("limitline_rssi_enable", mPowerLimit_line_rssi);
        edit.putBoolean("limitline_chp_enable", mPowerLimit_line_chp);
        edit.putBoolean("limitline_peak_enable", mPowerLimit_line_peak);
        edit.putString("limitline_rssi_value", String.valueOf(mPowerLimit_rssi));
        edit.putString("limitline_chp_value", String.valueOf(mPowerLimit_chp));
        edit.putString("limitline_peak_value", String.valueOf(mPowerLimit_peak));
        edit.putBoolean("min_trace", mMin_graph);
        edit.putBoolean("max_trace", mMax_graph);
        edit.putString("traceRefreshTime", String.valueOf(mMinMax_interval));
        edit.putString("sweepmode", String.valueOf(mSweepMode));
        edit.putString("trackingpos", String.valueOf(mTrackingPos));
        edit.putString("trackingposFreq", mTrackingPosFreq);
        edit.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
        edit.putBoolean("tdd_gatedsweep", mTDD_GatedSweepActive);
        edit.putBoolean("tdd_gatedsweep_mode", mTDD_GatedSweepMode);

        edit.putString("mRefLevel", mRefLevel);
        edit.putString("mScale", mScale);
        edit.putString("mCenterFreq", mCenterFreq);
        edit.putString("mStartFreq", mStartFreq);
        edit.putString("mStopFreq", mStopFreq);
        edit.putString("mSpan", mSpan);
        edit.putString("mRBW", mRBW);
        edit.putString("mVBW", mVBW);
        edit.putString("mPreamp", mPreamp);
        edit.putString("mAtten", mAtten);
        edit.putString("mSweepMode", mSweep);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so onPause does not wait on the write.
        edit.apply();

        saveTDDGateSettings();

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "settings saved, measure bandwidth = " + tmpMeasBW + " MHz, span = " + mSpan +
                      ", tracking position = " + mTrackingPos + ", gated sweep = " + mTDD_GatedSweepActive);
        // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and a new
        // Timer has to be created before the min/max traces run again.
        if (mMinMaxTimer != null) {
            mMinMaxTimer.cancel();
            mMinMaxTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // onPause has already closed the instrument. Here it is shut down before
        // super.onDestroy().
        mInstrument.shutdown();

        if (mPeakDebugFps != null) mPeakDebugFps.stop();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStatusUsbTmcRetrying = false;

        mSpectrumSetupData = null;
    }

    private  Timer mMinMaxTimer;

    /**
     * Needs the content view holding these ids and the robo_* typefaces in place first. A missing
     * id leaves a null view and the following setTypeface call throws. The chained find* calls
     * also wire the keypad, frequency and amplitude views, so this one call covers them all.
     */
    public void ComponentInit() {
        tv_specCtl_info_center = (TextView)findViewById(R.id.tv_specCtl_info_center);
        tv_specCtl_info_start = (TextView)findViewById(R.id.tv_specCtl_info_start);
        tv_specCtl_info_stop = (TextView)findViewById(R.id.tv_specCtl_info_stop);
        tv_specCtl_info_span = (TextView)findViewById(R.id.tv_specCtl_info_span);
        tv_specCtl_info_center_v = (TextView)findViewById(R.id.tv_specCtl_info_center_value);
        tv_specCtl_info_start_v = (TextView)findViewById(R.id.tv_specCtl_info_start_value);
        tv_specCtl_info_stop_v = (TextView)findViewById(R.id.tv_specCtl_info_stop_value);
        tv_specCtl_info_span_v = (TextView)findViewById(R.id.tv_specCtl_info_span_value);

        tv_specCtl_info_rbw = (TextView)findViewById(R.id.tv_specCtl_info_rbw);
        tv_specCtl_info_atten = (TextView)findViewById(R.id.tv_specCtl_info_atten);
        tv_specCtrl_preamp = (TextView)findViewById(R.id.tv_specCtl_info_preamp);
        tv_specCtrl_preamp2 = (TextView)findViewById(R.id.tv_specCtl_info_preamp2);

        tv_specCtl_info_rbw_v = (TextView)findViewById(R.id.tv_specCtl_btm_rbw_value);
        tv_specCtl_info_atten_v = (TextView)findViewById(R.id.tv_specCtl_btm_atten_value);
        tv_specCtrl_preamp_v = (TextView)findViewById(R.id.tv_specCtl_btm_preamp_value);
        tv_specCtrl_preamp2_v = (TextView)findViewById(R.id.tv_specCtl_btm_preamp2_value);

        tv_specCtl_info_center.setTypeface(robo_light);
        tv_specCtl_info_start.setTypeface(robo_light);
        tv_specCtl_info_stop.setTypeface(robo_light);
        tv_specCtl_info_span.setTypeface(robo_light);

        tv_specCtl_info_center_v.setTypeface(robo_light);
        tv_specCtl_info_start_v.setTypeface(robo_light);
        tv_specCtl_info_stop_v.setTypeface(robo_light);
        tv_specCtl_info_span_v.setTypeface(robo_light);

        tv_specCtl_info_rbw.setTypeface(robo_light);
        tv_specCtl_info_rbw_v.setTypeface(robo_light);
        tv_specCtl_info_atten.setTypeface(robo_light);
        tv_specCtl_info_atten_v.setTypeface(robo_light);
        tv_specCtrl_preamp.setTypeface(robo_light);
        tv_specCtrl_preamp2.setTypeface(robo_light);
        tv_specCtrl_preamp_v.setTypeface(robo_light);
        tv_specCtrl_preamp2_v.setTypeface(robo_light);

        rl_specctr_btm_info = (RelativeLayout)findViewById(R.id.rl_specctr_btm_info);
        tv_specCtr_measuremode = (TextView)findViewById(R.id.tv_specCtr_measuremode);
        tv_specCtl_chp = (TextView)findViewById(R.id.tv_specCtr_chp);
        tv_specCtl_chp_bw = (TextView)findViewById(R.id.tv_specCtr_chp_bw);

        tv_specCtr_measuremode.setTypeface(robo_bold);
        tv_specCtl_chp.setTypeface(robo_light);
        tv_specCtl_chp_bw.setTypeface(robo_light);
        // INVISIBLE keeps the bandwidth label's space in the layout, while the GONE marker rows
        // below take none.
        tv_specCtl_chp_bw.setVisibility(View.INVISIBLE);

        rl_specctr_autoscale = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_autoscale);

        rl_sepcCtl_info_markerarea = (RelativeLayout)findViewById(R.id.rl_specCtr_markerinfo);

        int[] markerNum = {
            R.id.rl_specCtr_markerinfo_m1,
            R.id.rl_specCtr_markerinfo_m2,
            R.id.rl_specCtr_markerinfo_m3,
            R.id.rl_specCtr_markerinfo_m4,
            R.id.rl_specCtr_markerinfo_m5,
            R.id.rl_specCtr_markerinfo_m6,
        };
        int[] markerText = {
            R.id.tv_specCtl_m1,
            R.id.tv_specCtl_m2,
            R.id.tv_specCtl_m3,
            R.id.tv_specCtl_m4,
            R.id.tv_specCtl_m5,
            R.id.tv_specCtl_m6,
        };
        // The bound of 6 has to match both id arrays and both marker arrays. Every marker row
        // starts hidden.
        for (int i = 0; i < 6; i++) {
            rl_specCtl_info_marker[i] = (RelativeLayout)findViewById(markerNum[i]);
            rl_specCtl_info_marker[i].setVisibility(View.GONE);
            tv_specCtl_info_marker[i] = (TextView)findViewById(markerText[i]);
            tv_specCtl_info_marker[i].setTypeface(robo_light);
        }

        rl_bottom_main_freq = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_freq);
        rl_bottom_main_amp = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_amp);
        rl_bottom_main_bw = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_bw);
        rl_bottom_main_hold = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_hold);
        rl_bottom_main_marker = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_marker);
        rl_bottom_main_peak = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_peak);
        rl_bottom_main_limit = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_limit);
        rl_bottom_main_measure = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_measure);
        rl_bottom_main_sensitivity = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_sensitivity);
        rl_bottom_main_tdd = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_tdd);
        rl_bottom_main_tags = (RelativeLayout)findViewById(R.id.rl_specctr_btm_main_tags);

        tv_bottom_main_freq = (TextView)findViewById(R.id.tv_specctr_btm_main_freq);
        tv_bottom_main_amp = (TextView)findViewById(R.id.tv_specctr_btm_main_amp);
        tv_bottom_main_autoscale = (TextView)findViewById(R.id.tv_specctr_btm_main_autoscale);
        tv_bottom_main_bw = (TextView)findViewById(R.id.tv_specctr_btm_main_bw);
        tv_bottom_main_hold = (TextView)findViewById(R.id.tv_specctr_btm_main_hold);
        tv_bottom_main_marker = (TextView)findViewById(R.id.tv_specctr_btm_main_marker);
        tv_bottom_main_peak = (TextView)findViewById(R.id.tv_specctr_btm_main_peak);
        tv_bottom_main_limit = (TextView)findViewById(R.id.tv_specctr_btm_main_limit);
        tv_bottom_main_measure = (TextView)findViewById(R.id.tv_specctr_btm_main_measure);
        tv_bottom_main_sensitivity = (TextView)findViewById(R.id.tv_specctr_btm_main_sensitivity);
        tv_bottom_main_tdd = (TextView)findViewById(R.id.tv_specctr_btm_main_tdd);
        tv_bottom_main_tags = (TextView)findViewById(R.id.tv_specctr_btm_main_tags);

        tv_bottom_main_freq.setTypeface(robo_medium);
        tv_bottom_main_amp.setTypeface(robo_medium);
        tv_bottom_main_autoscale.setTypeface(robo_medium);
        tv_bottom_main_bw.setTypeface(robo_medium);
        tv_bottom_main_hold.setTypeface(robo_medium);
        tv_bottom_main_marker.setTypeface(robo_medium);
        tv_bottom_main_peak.setTypeface(robo_medium);
        tv_bottom_main_limit.setTypeface(robo_medium);
        tv_bottom_main_measure.setTypeface(robo_medium);
        tv_bottom_main_sensitivity.setTypeface(robo_medium);
        tv_bottom_main_tdd.setTypeface(robo_medium);
        tv_bottom_main_tags.setTypeface(robo_medium);

        findKeypadComponents();
    }

    /**
     * The host reads mInstrumentConnectionType on every call, so a later change of connection type
     * is seen without rebuilding the instrument. Only "wifi" counts as network.
     */
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    private void findKeypadComponents() {
        //----------------------------------------------------------------------------------------------
        // find keypad UI components
        //----------------------------------------------------------------------------------------------
        tv_keypad_title = (TextView)findViewById(R.id.tv_keypad_title);
        tv_keypad_value = (TextView)findViewById(R.id.tv_keypad_value);
        tv_keypad_unit = (TextView)findViewById(R.id.tv_keypad_unit);

        tv_keypad_title.setTypeface(robo_medium);
        tv_keypad_value.setTypeface(robo_medium);
        tv_keypad_unit.setTypeface(robo_regular);

        int[] keypadNumber = {
            R.id.iv_keypad_0,
            R.id.iv_keypad_1,
            R.id.iv_keypad_2,
            R.id.iv_keypad_3,
            R.id.iv_keypad_4,
            R.id.iv_keypad_5,
            R.id.iv_keypad_6,
            R.id.iv_keypad_7,
            R.id.iv_keypad_8,
            R.id.iv_keypad_9,
        };

        // iv_keypad[i] holds the key for digit i, so the id list has to stay in order 0 to 9.
        for (int i = 0; i < 10; i++) {
            iv_keypad[i] = (ImageView)findViewById(keypadNumber[i]);
        }

        iv_keypad_minus = (ImageView)findViewById(R.id.iv_keypad_minus);
        iv_keypad_dot = (ImageView)findViewById(R.id.iv_keypad_dot);
        iv_keypad_del = (ImageView)findViewById(R.id.iv_keypad_delete);
        iv_keypad_enter = (ImageView)findViewById(R.id.iv_keypad_enter);
        iv_keypad_exit = (ImageView)findViewById(R.id.iv_keypad_exit);
        iv_keypad_hz = (ImageView)findViewById(R.id.iv_keypad_hz);
        iv_keypad_khz = (ImageView)findViewById(R.id.iv_keypad_khz);
        iv_keypad_mhz = (ImageView)findViewById(R.id.iv_keypad_mhz);
        iv_keypad_ghz = (ImageView)findViewById(R.id.iv_keypad_ghz);

        findFreqComponents();

    }

    private void findFreqComponents(){
        iv_bottom_exit_freq = (ImageView)findViewById(R.id.iv_specctrl_btm_freq_exit);
        rl_freq_center = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_center);
        rl_freq_span = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_span);
        rl_freq_start = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_start);
        rl_freq_stop = (RelativeLayout)findViewById(R.id.rl_specctrl_freq_child_stop);
        tv_freq_title = (TextView)findViewById(R.id.tv_specctrl_freq_title);
        tv_center = (TextView)findViewById(R.id.tv_specctrl_freq_child_center);
        tv_span = (TextView)findViewById(R.id.tv_specctrl_freq_child_span);
        tv_start = (TextView)findViewById(R.id.tv_specctrl_freq_child_start);
        tv_stop = (TextView)findViewById(R.id.tv_specctrl_freq_child_stop);
        tv_center1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_center1);
        tv_span1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_span1);
        tv_start1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_start1);
        tv_stop1 = (TextView)findViewById(R.id.tv_specctrl_freq_child_stop1);

        tv_freq_title.setTypeface(robo_medium);
        tv_center.setTypeface(robo_medium);
        tv_span.setTypeface(robo_medium);
        tv_start.setTypeface(robo_medium);
        tv_stop.setTypeface(robo_medium);

        tv_center1.setTypeface(robo_light);
        tv_span1.setTypeface(robo_light);
        tv_start1.setTypeface(robo_light);
        tv_stop1.setTypeface(robo_light);

        findAmpComponents();
    }

    private ImageView iv_bottom_exit_freq;
    private ImageView iv_keypad_del, iv_keypad_dot, iv_keypad_enter,iv_keypad_exit,iv_keypad_hz,iv_keypad_khz,iv_keypad_mhz,iv_keypad_ghz,iv_keypad_minus;

    private MapsFPS mPeakDebugFps;

    private TextView tv_specCtr_measuremode;
    private TextView tv_center;

    private RelativeLayout  rl_freq_center;

    private ImageView[] iv_keypad = new ImageView[10];
    private String mScale = "10";

    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;

    private boolean mStatusUsbTmcRetrying = false;
    boolean mStatusConnected = false;
    private String mInstrumentConnectionType = "wifi";

    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mVBW = "0";
    private String mRefLevel = "0";
    private String mPreamp = "Off";
    private String mAtten = "0";
    private String mSweep = "0";

    private RelativeLayout rl_specctr_btm_info;
    private RelativeLayout rl_bottom_main_freq, rl_bottom_main_amp, rl_bottom_main_bw;
    private RelativeLayout rl_bottom_main_hold, rl_bottom_main_marker, rl_bottom_main_peak, rl_bottom_main_limit, rl_bottom_main_measure, rl_bottom_main_sensitivity, rl_specctr_autoscale;
    private RelativeLayout rl_bottom_main_tdd,rl_bottom_main_tags;
    private TextView tv_bottom_main_freq, tv_bottom_main_amp, tv_bottom_main_bw, tv_bottom_main_autoscale, tv_bottom_main_hold, tv_bottom_main_marker, tv_bottom_main_peak, tv_bottom_main_limit, tv_bottom_main_measure, tv_bottom_main_sensitivity;
    private TextView tv_bottom_main_tdd,tv_bottom_main_tags;

    private TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit;

    private TextView tv_specCtl_info_center,tv_specCtl_info_start,tv_specCtl_info_stop,tv_specCtl_info_span;
    private TextView tv_specCtl_info_center_v,tv_specCtl_info_start_v,tv_specCtl_info_stop_v,tv_specCtl_info_span_v;

    private TextView tv_specCtl_info_rbw,tv_specCtl_info_atten,tv_specCtrl_preamp,tv_specCtrl_preamp2;
    private TextView tv_specCtl_info_rbw_v,tv_specCtl_info_atten_v,tv_specCtrl_preamp_v,tv_specCtrl_preamp2_v;

    private Typeface robo_medium,robo_regular,robo_light,robo_bold;

    private boolean mTDD_SeqPopEnabled = true;

    //----------------------------------------------------------------------------------------------
    // truncate a value with more than five digits after the point:
    // mode 6 keeps six decimals, mode 2 keeps two
    //----------------------------------------------------------------------------------------------
    private String calStr(String strCal, int mode){
        // dbScale stays 0.0 unless mode is 6 or 2.
        double dbScale = 0.0;
        if(mode == 6){
            dbScale = 1000000.0;
        } else if(mode == 2){
            dbScale = 100.0;
        }

        // diff counts the point as well, so diff > 6 means more than five digits after it:
        // "1.2345678" gives 9 - 1 = 8. A string without a point is returned unchanged.
        int index = strCal.indexOf(".");
        int diff = strCal.length() - index;
        if(index != -1 && diff > 6) {
            // With mode 6, "1.2345678" becomes 1234567.8, floors to 1234567 and comes back as
            // "1.234567". parseDouble throws NumberFormatException for text that is not a number.
            double dbTemp = Double.parseDouble(strCal) * dbScale;
            // floor rounds toward negative infinity, so with mode 6 "-1.2345678" becomes
            // "-1.234568", one step further from zero rather than cut off.
            dbTemp = Math.floor(dbTemp);
            dbTemp = dbTemp / dbScale;
            // String.valueOf(double) switches to exponent notation below 0.001 and from 10^7
            // upward, so with mode 6 "0.00012345678" comes back as "1.23E-4".
            strCal = String.valueOf(dbTemp);
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "rounded value = " + strCal);
        }
        return strCal;
    }


}
