package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.text.NumberFormat;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ActivityHandler;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Screen that shows the live spectrum trace and moves the instrument into and out of the TDD gated
 * sweep; both moves run as background tasks.
 */
public class SpectrumControl extends AppCompatActivity {

    private ViewFlipper btmFlipper;
    private RelativeLayout rl_tdd_sequence_icon;
    private RelativeLayout rl_tdd_sequence;
    private ChartService_spectrum_control mSpectrumChartService;

    final Context mContext = this;
    private boolean mStatusSpectrumSetupApplied = false;

    private final Handler traceHandler = new ActivityHandler<>(this, DISPATCH_TRACE);
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // Reports a network link only when the connection type is exactly "wifi", matched
            // case-sensitively.
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    boolean mStatusConnected = false;

    /**
     * Frequency fields hold plain numbers in Hz as strings; the gated sweep tasks divide them by
     * 1_000_000 before sending, so 100000000 goes out as "100" and 1000000 as "1".
     */
    private String mCenterFreq = "100000000"; // Hz
    private String mSpan = "1000000";      // Hz
    private String mRBW = "100000";      // Hz
    private String mVBW = "0";          // Hz
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp = "Off";
    private String mAtten = "0";
    private String mExtOff = "0";
    private String mExtOffMode = "Off";
    private String mRBWMode = "0";
    private String mVBWMode = "0";
    private String mVBWRBW = "1";
    private String mAverage = "0";

    private int mTDD_StdSignal = 0;
    /**
     * True from a task's onPreExecute until its onPostExecute, for both StopGatedSweep and
     * StartGatedSweep.
     */
    private boolean mTDD_GatedSweepTransitioning = false;

    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";       // ms
    private boolean mTDD_StdManual = false;
    private boolean mTDD_SeqPopEnabled = true;
    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_GatedSweepMode = false;
    private boolean mTDD_DualGated = true;


    // Gated sweep (TDD mode): background tasks that leave and enter the gated sweep
    private class StopGatedSweep extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            mTDD_GatedSweepTransitioning = true;
            mSpectrumChartService.clearAllGateSeries();

            rl_tdd_sequence_icon.setVisibility(View.GONE);
            rl_tdd_sequence.setVisibility(View.GONE);

            // The TDD flags and gate settings are saved on the UI thread before any background
            // work starts.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
            editor.putBoolean("tdd_gatedsweep", mTDD_GatedSweepActive);
            editor.apply();
            saveTDDGateSettings();
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd prefs saved, span = " + mSpan + ", std signal = " + mTDD_StdSignal
                    + ", gate delay = " + mTDD_GateDelay1st + ", gate length = " + mTDD_GateLength
                    + ", gate period = " + mTDD_GatePeriod + ", gated sweep = " + mTDD_GatedSweepActive);
            // The progress dialog is created only when the gated sweep is not active, so
            // asyncDialog stays null otherwise.
            if(!mTDD_GatedSweepActive){
                asyncDialog = new ProgressDialog(mContext);
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                asyncDialog.setCancelable(false); // Prevent cancel by User.
                asyncDialog.setMessage(getResources().getString(R.string.stopgatedsweep));
                asyncDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // When the gated sweep is active the background step does nothing, and onPostExecute
            // still resets the screen.
            if(!mTDD_GatedSweepActive) {
                mTDD_GatedSweepMode = false;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putBoolean("tdd_gatedsweep_mode", mTDD_GatedSweepMode);
                editor.apply();

                // The chart schedule and trace feed are stopped and mStatusConnected cleared
                // before the mode switch; both restart inside runAndWait below.
                stopChartSchedule();
                mInstrument.stopTrace();
                mStatusConnected = false;

                // Grouping is off so 1500 MHz is sent as "1500", not "1,500". The decimal
                // separator follows the default locale, and results keep at most three fraction
                // digits, so 1234567 Hz becomes "1.235". A non-numeric field throws
                // NumberFormatException here.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                String span_text = nf.format(Double.parseDouble(mSpan) / 1_000_000);
                String rbw_text = nf.format(Double.parseDouble(mRBW) / 1_000_000);
                String vbw_text = nf.format(Double.parseDouble(mVBW) / 1_000_000);
                String ctr_text = nf.format(Double.parseDouble(mCenterFreq) / 1_000_000);
                // The instrument mode is moved first, then the current settings are synced into
                // the new mode.
                mInstrument.moveInterferenceAnalyzer();
                mScpi.syncupIAwithSA(span_text, rbw_text, mRBWMode, vbw_text, mVBWMode, mAverage,
                        mVBWRBW, ctr_text, mRefLevel, mScale, mPreamp, mAtten, mExtOff, mExtOffMode);

                // Cleared so the spectrum setup counts as not applied after the mode change.
                mStatusSpectrumSetupApplied = false;

                runAndWait("trace-feed-start", new Runnable() {
                    public void run() {
                        try {
                            // Both tasks start the trace feed on the same port, 59153.
                            mInstrument.startTrace(traceHandler, 59153);
                            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed started, port = 59153");
                            mStatusConnected = true;
                            startChartSchedule(10, 150);
                        } catch (IOException e) {
                            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the trace feed: " + e);
                            // On failure mStatusConnected stays false and the disconnect path runs
                            // instead of the chart schedule.
                            onInstrumentDisconnected();
                        }
                    }
                });
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mTDD_GatedSweepTransitioning = false;
            // Null when the dialog was never shown.
            if(asyncDialog != null) asyncDialog.dismiss();
            // refreshMeasureMode runs both before and after the one-second settle and the switch
            // of the bottom panel to child 0.
            refreshMeasureMode();
            settle(1000);
            btmFlipper.setDisplayedChild(0);
            refreshMeasureMode();
        }
    }

    private class StartGatedSweep extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            mTDD_GatedSweepTransitioning = true;
            btmFlipper.setDisplayedChild(15);
            markerClearAll();
            if(!mTDD_GatedSweepActive){
                asyncDialog = new ProgressDialog(mContext);
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                asyncDialog.setCancelable(false); // Prevent cancel by User.
                asyncDialog.setMessage(getResources().getString(R.string.startgatedsweep));
                asyncDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "enter gated sweep, already on = " + mTDD_GatedSweepActive);
            if(!mTDD_GatedSweepActive) {
                stopChartSchedule();
                mInstrument.stopTrace();
                mStatusConnected = false;

                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                String span_text = nf.format(Double.parseDouble(mSpan) / 1_000_000);
                String rbw_text = nf.format(Double.parseDouble(mRBW) / 1_000_000);
                String vbw_text = nf.format(Double.parseDouble(mVBW) / 1_000_000);
                String ctr_text = nf.format(Double.parseDouble(mCenterFreq) / 1_000_000);
                mInstrument.moveSpectrumAnalyzerGatedSweep();
                mScpi.syncupSAwithIA(span_text, rbw_text, mRBWMode, vbw_text, mVBWMode, mAverage,
                        mVBWRBW, ctr_text, mRefLevel, mScale, mPreamp, mAtten, mExtOff, mExtOffMode);

                // The gated mode flag is persisted after the settings sync here, while
                // StopGatedSweep persists it before stopping the feed.
                mTDD_GatedSweepMode = true;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                editor.putBoolean("tdd_gatedsweep_mode", mTDD_GatedSweepMode);
                editor.apply();

                // Stored gate settings are loaded before the gate commands below, so those
                // commands send the stored values.
                loadTDDGateSettings();

                // Zero-span time is sent twice: first the value derived from the standard, then
                // the stored mTDD_ZeroSpanTime, which is the last value the instrument receives.
                mScpi.setGateZeroSpanTime(stdZeroSpanMs(mTDD_StdSignal));
                settle(500); // pause between gate commands
                mScpi.setGatedSignalType(scpiStdSignalName(mTDD_StdSignal));
                settle(500);
                mScpi.setGatePeriod(mTDD_GatePeriod);
                mScpi.setGatePeriodMode(mTDD_StdManual);
                mScpi.setGateZeroSpanTime(mTDD_ZeroSpanTime);
                mScpi.setDualGate(mTDD_DualGated);
                mScpi.setGateLength(mTDD_GateLength);
                mScpi.setGateDelay1st(mTDD_GateDelay1st);
                mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                syncGatedSweepSetup("StartGatedSweep.doInBackground", 1000);

                mStatusSpectrumSetupApplied = false;

                runAndWait("trace-feed-start", new Runnable() {
                    public void run() {
                        try {
                            mInstrument.startTrace(traceHandler, 59153);
                            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed started, port = 59153");
                            mStatusConnected = true;
                            startChartSchedule(10, 150);
                        } catch (IOException e) {
                            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "could not start the trace feed: " + e);
                            onInstrumentDisconnected();
                        }
                    }
                });
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // UpdateTddSetting runs before the transitioning flag is cleared.
            UpdateTddSetting();
            mTDD_GatedSweepTransitioning = false;
            refreshMeasureMode();
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gated sweep starting, standard = " + mTDD_StdSignal + ", period = "
                    + mTDD_GatePeriod + ", delay = " + mTDD_GateDelay1st
                    + ", length = " + mTDD_GateLength + ", dual gate = " + mTDD_DualGated
                    + ", delay 2nd = " + mTDD_GateDelay2nd + ", length 2nd = " + mTDD_GateLength);
            if(asyncDialog != null) asyncDialog.dismiss();
        }
    }
}
