package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.NumberFormat;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Held so the anonymous Runnable in LoadSetupTask can reach the activity as a Context.
     */
    final Context mContext = this;

    private static final BigDecimal GHZ = new BigDecimal("1000000000");
    private static final BigDecimal MHZ = new BigDecimal("1000000");
    private static final BigDecimal KHZ = new BigDecimal("1000");

    private ChartService_spectrum_control mSpectrumChartService;

    /**
     * Returns the frequency at the given index across a 500-step grid from mStartFreq to
     * mStopFreq. The result is only meaningful for indices 0 to 500.
     */
    private long getFreqtolong(int index) {

        // mStartFreq, mStopFreq 주파수를 500 등분해 놓고 index 번째 의 주파수를 long 으로 반환함
        long lstart = parseLongSafe(mStartFreq);
        long lstop = parseLongSafe(mStopFreq);

        // Integer division truncates the step, so index 500 can land short of mStopFreq. With the
        // defaults, (11000000 - 9900000) / 500 = 2200 Hz, and index 250 gives 10450000.
        long lstep = (long)(lstop - lstart)/500L;
        long freq = lstart + (lstep*index);

        return  freq;
    }

    /**
     * Maps an RBW/VBW value in Hz, given as an exact integer string, to its display label. Any
     * other string, such as "1000.0", returns "".
     */
    public String convertBwValueToLabel(String s) {
        switch (s) {
            case "1":
                return "1 Hz";
            case "3":
                return "3 Hz";
            case "10":
                return "10 Hz";
            case "30":
                return "30 Hz";
            case "100":
                return "100 Hz";
            case "300":
                return "300 Hz";
            case "1000":
                return "1 kHz";
            case "3000":
                return "3 kHz";
            case "10000":
                return "10 kHz";
            case "30000":
                return "30 kHz";
            case "60000":
                return "60 kHz";
            case "100000":
                return "100 kHz";
            case "120000":
                return "120 kHz";
            case "240000":
                return "240 kHz";
            case "300000":
                return "300 kHz";
            case "1000000":
                return "1 MHz";
            case "3000000":
                return "3 MHz";
            default:
                return "";
        }
    }


    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mScale = "10";
    private String mVBWRBW = "1";
    private String mAverage ="0";
    private String mSweep = "0";
    private boolean mPowerLimit_line_current = true;
    private boolean mPowerLimit_line_rssi = true;
    private boolean mPowerLimit_line_chp = true;
    private boolean mPowerLimit_line_peak = true;

    private TextView tv_limit_value;

    private int mTDD_StdSignal = 0;
    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";
    private boolean mTDD_StdManual = false;
    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_GatedSweepMode = false;
    private boolean mTDD_DualGated = true;


    /**
     * The unit match is case-sensitive. "Hz" and any unrecognized unit return the value unchanged.
     * For example, 2.4 with "GHz" gives 2400000000.
     */
    private static BigDecimal scaleByUnit(BigDecimal value, String unit) {
        switch (unit) {
            case "kHz":   return value.multiply(KHZ);
            case "MHz":   return value.multiply(MHZ);
            case "GHz":  return value.multiply(GHZ);
            default:      return value; // "Hz" etc.
        }
    }

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0f;


    /**
     * Does nothing unless the view's layout params support margins. requestLayout makes the new
     * margins take effect.
     */
    private void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private Point getResolution() {
        Point point = new Point();
        Display display = getWindowManager().getDefaultDisplay();  // use getWindowManager on Activity
        // getRealSize includes areas taken by system bars, unlike getSize.
        display.getRealSize(point);
        return point;
    }

    // SCPI name of the TDD standard signal: 1 = WiMAX, 2 = NR5G, otherwise LTE
    private String scpiStdSignalName(int signal) {
        switch (signal) {
            case 1:  return "WiMAX";
            case 2:  return "NR5G";
            default: return "LTE";
        }
    }

    /**
     * Any non-zero sensitivity selects the "high_" prefix.
     */
    private static String sensitivityPrefix(int sensitivity) {
        return sensitivity == 0 ? "normal_" : "high_";
    }

    // Default zero span time (ms) for the TDD standard signal
    private String stdZeroSpanMs(int signal) {
        switch (signal) {
            case 1:  return "5";
            case 2:  return "20";
            default: return "10";
        }
    }

    /**
     * Index 3, and any index outside 0 to 5, falls through to "Bandwidth10".
     */
    public String getTAGS_LTEBandwidth(int index) {
        switch (index) {
            case 0:  return "Bandwidth14";
            case 1:  return "Bandwidth3";
            case 2:  return "Bandwidth5";
            case 4:  return "Bandwidth15";
            case 5:  return "Bandwidth20";
            default: return "Bandwidth10";
        }
    }

    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();
    private String mSetupFileRoot = "";
    private String mLoadFilename = "";


    /**
     * Applies a saved setup file in three stages. It parses the file and sends the settings to the
     * instrument in the background, stores any TDD gate values in preferences, then updates the
     * activity fields and chart on the main thread.
     */
    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        String loadedScale = "";
        String loadedSweepMode = "";
        String loadedLimit = null;
        String loadedMeasureMode = null;
        String loadedMeasureBW = null;
        String loadedVBWRBW = null;
        String loadedAverage = null;
        String loadedGatedSignalType = null;
        Boolean loadedDualGate = null;
        String loadedGatePeriod = null;
        Boolean loadedGatePeriodManual = null;
        String loadedGateZeroSpanTime = null;
        String loadedGateDelay = null;
        String loadedGateDelay2nd = null;
        String loadedGateLength = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 핸들러 사용해서 딜레이 붙이기
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = ProgressDialog.show(mContext, null, null, true, false);
                    asyncDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.setCancelable(false);
                }
            }, 0);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                SpectrumSetupParser parser = new SpectrumSetupParser();

                parser.parsing(mSetupFileRoot + "/" + mLoadFilename);

                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl","send setup filename = " + mSetupFileRoot + "/" + mLoadFilename);

                String freq = parser.getCenterFreq();
                String span = parser.getSpan();
                String ref = parser.getRefLevel();
                loadedScale = parser.getScale();
                loadedLimit = parser.getLimit();
                loadedMeasureMode = parser.getMeasureMode();
                loadedMeasureBW = parser.getMeasureBW();

                String preamp = parser.getPreamp1();
                String attenuation = parser.getAtten();
                String extOffsetValue = parser.getExtOffset();
                String extOffsetMode = parser.getExtOffsetMode();  // "On" / "Off" string

                // When the mode is missing, derive it from whether the offset is non-zero.
                if (extOffsetMode == null) {
                    extOffsetMode = (Double.parseDouble(extOffsetValue) == 0) ? "Off" : "On";
                }

                String rbw = parser.getRBW();
                String vbw = parser.getVBW();
                loadedSweepMode = parser.getSweepMode();
                String sweep = "";
                loadedVBWRBW = parser.getVBWRBW();

                loadedAverage = parser.getAverage();
                loadedGatedSignalType = parser.getGatedSignalType();

                String sDualGate = parser.getDualGate();
                if (sDualGate != null) {
                    String v = sDualGate.trim();
                    // Only "On" (any case) or "1" count as dual gate. Every other value is stored
                    // as false.
                    loadedDualGate = (v.equalsIgnoreCase("On") || v.equals("1"));
                }
                loadedGatePeriod = parser.getGatePeriod();
                String sGatePeriodMode = parser.getGatePeriodMode();
                if (sGatePeriodMode != null) {
                    String v = sGatePeriodMode.trim();
                    // Only "1" or "Manual" (any case) select the manual period. Every other value
                    // is stored as false.
                    loadedGatePeriodManual = (v.equals("1") || v.equalsIgnoreCase("Manual"));
                }
                loadedGateZeroSpanTime = parser.getGateZeroSpanTime();
                loadedGateDelay = parser.getGateDelay();
                loadedGateDelay2nd = parser.getGateDelay2nd();
                loadedGateLength = parser.getGateLength();

                settle(50);
                // Frequencies are sent in MHz. Grouping is off so large values carry no
                // separators, and the default NumberFormat keeps at most 3 fraction digits. For
                // example, 2400000000 Hz becomes "2400" and 1234567 Hz becomes "1.235".
                NumberFormat formatter = NumberFormat.getInstance();
                formatter.setGroupingUsed(false);
                freq = formatter.format(Double.parseDouble(freq)/1e6);
                span = formatter.format(Double.parseDouble(span)/1e6);

                mScpi.setCenterFrequency(freq);
                mScpi.setSpan(span);
                mScpi.setReferenceLevel(ref);
                mScpi.setScaleDiv(loadedScale);
                settle(10);
                mScpi.setPreamp(preamp);
                mScpi.setAttenuation(attenuation);
                settle(10);
                // Only "0" and "1" map to a sweep name. Any other value leaves sweep empty, and
                // the empty string is what gets sent.
                if (loadedSweepMode.equals("0"))
                    sweep = "Normal";
                else if (loadedSweepMode.equals("1"))
                    sweep = "Fast";
                mScpi.setExternalOffset(extOffsetValue);
                mScpi.setExternalOffsetMode(extOffsetMode);
                // Both manual modes are sent before the ratio and the explicit RBW/VBW values.
                mScpi.setRbwManual();
                mScpi.setVbwManual();
                if (loadedVBWRBW != null) mScpi.setVbwRbw(loadedVBWRBW);
                // The setup file stores RBW and VBW in MHz, so the unit is appended here.
                mScpi.setRbw(rbw + " MHz");
                mScpi.setVbw(vbw + " MHz");
                mScpi.setSweepMode(sweep);
                settle(10);
                if (loadedAverage != null) {
                    mScpi.setAverage(loadedAverage);
                }
                settle(10);

                // Skip the gate block when the setup file carries no TDD gate settings.
                boolean hasAnyGateParam =
                        loadedGatedSignalType    != null
                                || loadedDualGate        != null
                                || loadedGatePeriod      != null
                                || loadedGatePeriodManual!= null
                                || loadedGateZeroSpanTime != null
                                || loadedGateDelay       != null
                                || loadedGateDelay2nd    != null
                                || loadedGateLength      != null;

                if (hasAnyGateParam) {
                    SharedPreferences sp =
                            PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor = sp.edit();
                    if (loadedGatedSignalType != null) {
                        // Unknown or differently spelled names fall back to 0, the same code
                        // scpiStdSignalName turns back into "LTE".
                        String gst = loadedGatedSignalType.trim();
                        int code = 0;
                        if      (gst.equalsIgnoreCase("WiMAX")) code = 1;
                        else if (gst.equalsIgnoreCase("NR5G"))  code = 2;
                        editor.putString("tdd_stdsignal", String.valueOf(code));
                    }
                    if (loadedDualGate != null) {
                        editor.putBoolean("tdd_dualgate", loadedDualGate);
                    }
                    if (loadedGatePeriod != null) {
                        editor.putString("tdd_period", loadedGatePeriod);
                    }
                    if (loadedGatePeriodManual != null) {
                        editor.putBoolean("tdd_period_automan", loadedGatePeriodManual);
                    }
                    if (loadedGateZeroSpanTime != null) {
                        editor.putString("tdd_zero_span_time", loadedGateZeroSpanTime);
                    }
                    if (loadedGateDelay != null) {
                        editor.putString("tdd_delay", loadedGateDelay);
                    }
                    if (loadedGateDelay2nd != null) {
                        editor.putString("tdd_delay2nd", loadedGateDelay2nd);
                    }
                    if (loadedGateLength != null) {
                        editor.putString("tdd_length", loadedGateLength);
                    }
                    // apply() updates the in-memory preferences at once, so the reload below
                    // already sees these values.
                    editor.apply();

                    // Reload the mTDD_* fields from the stored preferences.
                    loadTDDGateSettings();

                    // In gated sweep, send the gate settings to the instrument.
                    if (mTDD_GatedSweepMode || mTDD_GatedSweepActive) {
                        // The standard default zero span time goes first, ahead of the signal
                        // type. The stored value sent a few lines later then replaces it.
                        mScpi.setGateZeroSpanTime(stdZeroSpanMs(mTDD_StdSignal));
                        settle(500);
                        mScpi.setGatedSignalType(scpiStdSignalName(mTDD_StdSignal));
                        settle(500);
                        mScpi.setGatePeriod(mTDD_GatePeriod);
                        mScpi.setGatePeriodMode(mTDD_StdManual);
                        mScpi.setGateZeroSpanTime(mTDD_ZeroSpanTime);
                        mScpi.setDualGate(mTDD_DualGated);
                        mScpi.setGateLength(mTDD_GateLength);
                        mScpi.setGateDelay1st(mTDD_GateDelay1st);
                        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);

                        syncGatedSweepSetup("LoadSetupTask.doInBackground", 1000L);
                    }
                }
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "load setup failed = " + e);
            }
            return true;
        }


        @Override
        protected void onCancelled(Boolean aBoolean) {
            if (asyncDialog != null) asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (asyncDialog != null) asyncDialog.dismiss();
            boolean mChanged = false;

            // A new scale division clears the chart's min/max so the axis is recomputed.
            if (!mScale.equals(loadedScale)) {
                mSpectrumChartService.setMin_reset();
                mSpectrumChartService.setMax_reset();
                mScale = loadedScale;
                mSpectrumSetupData.setnScaleDiv(mScale);
                mChanged = true;
            }
            if (!mSweep.equals(loadedSweepMode)) {
                mSweep = loadedSweepMode;
                mSpectrumSetupData.setnSweepMode(mSweep);
                mChanged = true;
            }
            if (loadedVBWRBW != null && !mVBWRBW.equals(loadedVBWRBW)) {
                mVBWRBW = loadedVBWRBW;
                mSpectrumSetupData.setnVBWRBW(mVBWRBW);
                mChanged = true;
            }
            if (loadedAverage != null && !mAverage.equals(loadedAverage)) {
                mAverage = loadedAverage;
                mSpectrumSetupData.setnAverage(mAverage);
                mChanged = true;
            }
            // The chart is redrawn once, and only if at least one of the four values changed.
            if (mChanged) updateChart(mSpectrumSetupData);

            if (loadedGatedSignalType != null || loadedDualGate != null
                    || loadedGatePeriod != null || loadedGatePeriodManual != null
                    || loadedGateZeroSpanTime != null || loadedGateDelay != null
                    || loadedGateDelay2nd != null || loadedGateLength != null) {
                UpdateTddSetting();
            }

            if (loadedMeasureMode != null) {
                mMeasureMode = Integer.parseInt(loadedMeasureMode);
            }
            if (loadedMeasureBW != null) {
                // The file stores the measure bandwidth in MHz, while mMeasureBW holds Hz. For
                // example, "5" becomes 5000000.0f.
                mMeasureBW = (float)(Double.parseDouble(loadedMeasureBW) * 1e6);
            }
            if (loadedMeasureMode != null || loadedMeasureBW != null) {
                refreshMeasureMode();
            }
            // One loaded limit overwrites all four power limits and switches all four limit lines
            // on.
            if (loadedLimit != null) {
                mPowerLimit_current = Integer.parseInt(loadedLimit);
                mPowerLimit_rssi = mPowerLimit_current;
                mPowerLimit_chp = mPowerLimit_current;
                mPowerLimit_peak = mPowerLimit_current;

                mPowerLimit_line_current = true;
                mPowerLimit_line_rssi = true;
                mPowerLimit_line_chp = true;
                mPowerLimit_line_peak = true;

                tv_limit_value.setText(String.valueOf(mPowerLimit_current));
                mSpectrumChartService.setLimitline(mPowerLimit_current);
                setRefreshLimitLine();
                mSpectrumChartService.refreshChart();
            }
        }
    }




}
