package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * The Spectrum Setup.
 */
public class SpectrumControl extends AppCompatActivity {
    private ImageView iv_tdd_dualgate;
    private ImageView iv_tdd_gatedelay_selection;
    private ImageView iv_tdd_period_auto_rev;
    private Spinner spinner_tdd_tech;
    private TextView tv_tdd_gatedelay_value;
    private TextView tv_tdd_gatedelay_value_rev;
    private TextView tv_tdd_gatelength_value;
    private TextView tv_tdd_gatelength_value_rev;
    private TextView tv_tdd_gateperiod_value_rev;
    private TextView tv_tdd_zerospantime_value;
    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();
    /**
     * Starts null and must be assigned before the first chart message, because chart_handleMessage
     * polls it without a check.
     */
    ArrayBlockingQueue<Trace> mTraceDataQueue = null;
    private ProgressDialog mSpectrumSetupDialog;
    private ChartService_spectrum_control mSpectrumChartService;
    /** True once the first trace setup has been applied. */
    private boolean mStatusSpectrumSetupApplied = false;
    /** Counts chart updates since the setup values were last applied. */
    private int mChartUpdateCount = 0;

    /** Timestamp (ms) of the last setting change. */
    private long mLastSettingChangedAtMs = 0;

    /** Track preamp echo stability. */
    private String mPreampEchoLastValue = null;
    private int mPreampEchoStableCount = 0;

    /**
     * These three are reset to 0 whenever updateGatedSweep applies new gate values.
     */
    private int mTDD_GateDelayHundredths = 0;
    private int mTDD_GateDelay2ndHundredths = 0;
    private int mTDD_GateLengthHundredths = 0;
    private int mTDD_StdSignal = 0;
    private int mTDD_GateDelaySelection = 0;
    /**
     * Gate times are held as millisecond strings. Each must parse as a double, because
     * updateGatedSweep parses them without a check.
     */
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
     * Handles one chart message by drawing the next queued trace. Only every second trace that
     * reaches the apply branch copies its setup echo into mSpectrumSetupData and refreshes the
     * setup views; the others only draw the chart and markers.
     */
    private void chart_handleMessage(Message msg) {
        // poll() does not block, so an empty queue just ends this message without counting it
        // toward mChartUpdateCount.
        Trace trace = mTraceDataQueue.poll();
        if (trace == null) return;
        mSpectrumChartService.updateChart(trace);
        markerUpdateInfo();
        // The count runs 0, 1, apply and reset to 0, so setup values are applied on the 2nd, 4th,
        // 6th and later drawn traces. If the try block throws, the reset is skipped and the count
        // stays 1, so the next trace tries to apply again.
        if (mChartUpdateCount == 1) {
            int atten = ((Trace) trace).getAttenuation();
            String preampMode = ((Trace) trace).getPreamp();
            String preampMode2 = ((Trace) trace).getPreampSecond();
            String autoPreampMode = ((Trace) trace).getAutoPreamp();
            String rbw = ((Trace) trace).getRBW();
            String rbwAuto = ((Trace) trace).getRBWMode();
            String vbw = ((Trace) trace).getVBW();
            String vbwAuto = ((Trace) trace).getVBWMode();
            String vbwrbw = ((Trace) trace).getVBWRBW();
            String average = ((Trace) trace).getAverage();
            String refLevel = ((Trace) trace).getReferenceLevel();
            String scale = ((Trace) trace).getScale();
            String extOffset = ((Trace) trace).getExternalOffset();
            String extOffsetOn = ((Trace) trace).getExternalOffsetMode();
            String centerFreq = ((Trace) trace).getCenterFreqStr();
            // While a gated sweep is set or running, the span comes from the gate span field
            // rather than the normal span.
            String span = (mTDD_GatedSweepMode || mTDD_GatedSweepActive) ? ((Trace) trace).getSpanGate() : ((Trace) trace).getSpanStr();
            String startFreq = ((Trace) trace).getStartFreqStr();
            String stopFreq = ((Trace) trace).getStopFreqStr();
            String ssbFrequency = ((Trace) trace).getSSBFrequency();
            String gscn = ((Trace) trace).getSyncGSCN();
            String bandwidth = ((Trace) trace).getBandwidth();
            String downlinkSlot = ((Trace) trace).getDlSlot();
            String uplinkSlot = ((Trace) trace).getUlSlot();
            String downlinkSymbol = ((Trace) trace).getDlSymbol();
            String uplinkSymbol = ((Trace) trace).getUlSymbol();
            String pattern2 = ((Trace) trace).getPattern2Slot();
            String slotNo = ((Trace) trace).getSlotNo();
            String startSymbolNo = ((Trace) trace).getStartSymbolNo();
            String symbolWidth = ((Trace) trace).getSymbolWidth();
            String techMode = ((Trace) trace).getTechMode();
            String lteSubFrame = ((Trace) trace).getSubFrameAssignment();
            String lteSpecialSubFrame = ((Trace) trace).getSpecialSubFrameAssignment();
            String lteBandwidth = ((Trace) trace).getLTEBandwidth();
            String syncStatus = ((Trace) trace).getSyncStatus();
            try {
                // Check if the echo has timed out (2 s since the last setting change).
                boolean echoTimedOut = ((Trace) trace).getReceivedAtMs() - mLastSettingChangedAtMs >= 2000;

                // Only trust the preamp echo when it has been stable for at least 6 charts, or after the 2 s timeout.
                if (preampMode != null && preampMode.equals(mPreampEchoLastValue)) {
                    // The streak only grows on apply passes, so 6 equal echoes in a row cover
                    // about 12 drawn traces.
                    mPreampEchoStableCount++;
                } else {
                    // A null echo never matches, so it starts a new streak with null as the last
                    // value and the count at 1.
                    mPreampEchoLastValue = preampMode;
                    mPreampEchoStableCount = 1;
                }
                boolean preampEchoStable = mPreampEchoStableCount >= 6 || echoTimedOut;

                // Log when the preamp was accepted through the timeout rather than through stability.
                if (preampEchoStable  && mPreampEchoStableCount < 6) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "preamp settled via timeout fallback, not stability -"
                            + " value = " + preampMode
                            + ", stableCount = " + mPreampEchoStableCount
                            + ", echoTimedOut = " + echoTimedOut
                            + ", preampSettled = " + preampEchoStable);
                }

                if (span != null) {
                    mSpectrumSetupData.setLiSpan(span);
                }
                if (centerFreq != null) {
                    mSpectrumSetupData.setLiCenterFreq(centerFreq);
                }
                if (startFreq != null) {
                    mSpectrumSetupData.setLiStartFreq(startFreq);
                }
                if (stopFreq != null) {
                    mSpectrumSetupData.setLiStopFreq(stopFreq);
                }

                // Preamp updates are gated on the stability detection; the other fields are always updated.
                if (preampMode != null && preampEchoStable) {
                    mSpectrumSetupData.setnPreampMode(preampMode);
                }
                if (preampMode2 != null) {
                    mSpectrumSetupData.setnPreamp2Mode(preampMode2);
                }
                if (rbw != null) {
                    mSpectrumSetupData.setnRBW(rbw);
                }
                if (rbwAuto != null) {
                    mSpectrumSetupData.setnRBWMode(rbwAuto);
                }
                if (vbw != null) {
                    mSpectrumSetupData.setnVBW(vbw);
                }
                if (vbwAuto != null) {
                    mSpectrumSetupData.setnVBWMode(vbwAuto);
                }
                if (vbwrbw != null) {
                    mSpectrumSetupData.setnVBWRBW(vbwrbw);
                }
                if (average != null) {
                    mSpectrumSetupData.setnAverage(average);
                }
                if (autoPreampMode != null) {
                    mSpectrumSetupData.setnAutoPreampMode(autoPreampMode);
                }
                if (refLevel != null) {
                    mSpectrumSetupData.setfRefLevel(refLevel);
                }
                if (scale != null) {
                    mSpectrumSetupData.setnScaleDiv(scale);
                }
                if (extOffset != null) {
                    mSpectrumSetupData.setfExternalOffset(extOffset);
                }
                if (extOffsetOn != null) {
                    mSpectrumSetupData.setnExternalOffsetMode(extOffsetOn);
                }
                // Only update attenuation once the echo has timed out.
                if (echoTimedOut) {
                    // Attenuation is written only after the timeout, so it can lag the other
                    // fields. A negative reading is stored as "0", for example -5 becomes "0".
                    mSpectrumSetupData.setnAttenuation((atten >= 0) ? String.valueOf(atten) : "0");
                }
                // The NR fields are written as one group keyed only on ssbFrequency. The others
                // are copied even when they are null.
                if (ssbFrequency != null) {
                    mSpectrumSetupData.setSSBFrequency(ssbFrequency);
                    mSpectrumSetupData.setGSCN(gscn);
                    mSpectrumSetupData.setDownlinkSlot(downlinkSlot);
                    mSpectrumSetupData.setUplinkSlot(uplinkSlot);
                    mSpectrumSetupData.setDownlinkSymbol(downlinkSymbol);
                    mSpectrumSetupData.setUplinkSymbol(uplinkSymbol);
                    mSpectrumSetupData.setPattern2Slot(pattern2);
                    mSpectrumSetupData.setSlotNo(slotNo);
                    mSpectrumSetupData.setStartSymbolNo(startSymbolNo);
                    mSpectrumSetupData.setSymbolWidth(symbolWidth);
                    mSpectrumSetupData.setTechMode(techMode);
                    mSpectrumSetupData.setBandwidth(bandwidth);
                    mSpectrumSetupData.setTAGSSyncStatus(syncStatus);
                }
                // The LTE fields are keyed on the subframe assignment in the same way, so the
                // special subframe and bandwidth may be written as null.
                if (lteSubFrame != null) {
                    mSpectrumSetupData.setLTESubFrame(lteSubFrame);
                    mSpectrumSetupData.setLTESpecialSubFrame(lteSpecialSubFrame);
                    mSpectrumSetupData.setLTEBandwidth(lteBandwidth);
                }

                // The setup data must be filled before these refreshes, because they read the
                // values just stored.
                refreshSpectrumValue(mSpectrumSetupData);
                refreshSpectrumValue_TAGS(mSpectrumSetupData);
                setChpBarWidth();  // Update CHP bar width.

                // Runs once per activity instance. It switches the measure mode and closes the
                // setup dialog on the first successful apply only.
                if (mStatusSpectrumSetupApplied == false) {
                    mStatusSpectrumSetupApplied = true;
                    refreshMeasureMode();
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: first setup applied:");
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: atten = " + atten);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: preamp = " + preampMode);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: preamp2 = " + preampMode2);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: autoPreamp = " + autoPreampMode);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: rbw = " + rbw);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: rbwMode = " + rbwAuto);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: vbw = " + vbw);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: vbwMode = " + vbwAuto);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: vbwRbw = " + vbwrbw);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: average = " + average);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: refLevel = " + refLevel);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: scale = " + scale);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: centerFreq = " + centerFreq);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: span = " + span);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: startFreq = " + startFreq);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: stopFreq = " + stopFreq);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: ssbFrequency = " + ssbFrequency);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: gscn = " + gscn);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: bandwidth = " + bandwidth);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: downlinkSlot = " + downlinkSlot);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: uplinkSlot = " + uplinkSlot);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: downlinkSymbol = " + downlinkSymbol);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: uplinkSymbol = " + uplinkSymbol);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: pattern2Slot = " + pattern2);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: slotNo = " + slotNo);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: startSymbolNo = " + startSymbolNo);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: symbolWidth = " + symbolWidth);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: techMode = " + techMode);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: lteSubFrame = " + lteSubFrame);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: lteSpecialSubFrame = " + lteSpecialSubFrame);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: lteBandwidth = " + lteBandwidth);
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "\tSPECTRUM_CONTROL: syncStatus = " + syncStatus);

                    // dismiss the spectrum setup dialog.
                    dismissConnectDialog(mSpectrumSetupDialog, "spectrum setup");
                }
                // Reached only when every step above succeeded.
                mChartUpdateCount = 0;
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace setup values not applied = " + e);
            }
        } else {
            // Reached on the traces in between applies, which only advance the count to 1.
            mChartUpdateCount++;
        }
    }



    /**
     * Applies the gated sweep settings to the preferences, the GUI and the chart.
     */
    private void updateGatedSweep(SpectrumSetupData data) {
        // All preference writes go through this one editor and are written together by apply()
        // below.
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        String stdsignal = data.getnGatedSignalType();
        if (stdsignal != null && !stdsignal.isEmpty()) {
            stdsignal = stdsignal.trim();
            // The index must match the item order of spinner_tdd_tech: LTE 0, WiMAX 1, NR5G 2. It
            // is stored as the string "0", "1" or "2".
            if (stdsignal.equalsIgnoreCase("LTE"))
                mTDD_StdSignal = 0;
            else if (stdsignal.equalsIgnoreCase("WiMAX"))
                mTDD_StdSignal = 1;
            else if (stdsignal.equalsIgnoreCase("NR5G"))
                mTDD_StdSignal = 2;
            else // unknown signal types fall back to LTE
                mTDD_StdSignal = 0;
            // update preferences
            sp.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
        }
        String delay = data.getfGateDelay();
        if (delay != null && !delay.isEmpty()) {
            try {
                // Each time reply is divided by 1000 before display in ms. For example "1300"
                // becomes "1.3" and is shown as "1.300 ms".
                mTDD_GateDelay1st = String.valueOf((Double.parseDouble(delay) / 1000.0));
                sp.putString("tdd_delay", mTDD_GateDelay1st);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay not numeric = " + delay);
            }
        }
        String length = data.getfGateLength();
        if (length != null && !length.isEmpty()) {
            try {
                mTDD_GateLength = String.valueOf((Double.parseDouble(length) / 1000.0));
                sp.putString("tdd_length", mTDD_GateLength);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate length not numeric = " + length);
            }
        }
        String period = data.getfGatePeriod();
        if (period != null && !period.isEmpty()) {
            try {
                mTDD_GatePeriod = String.valueOf((Double.parseDouble(period) / 1000.0));
                sp.putString("tdd_period", mTDD_GatePeriod);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate period not numeric = " + period);
            }
        }
        String delay2nd = data.getfGateDelay2nd();
        if (delay2nd != null && !delay2nd.isEmpty()) {
            try {
                mTDD_GateDelay2nd = String.valueOf((Double.parseDouble(delay2nd) / 1000.0));
                sp.putString("tdd_delay2nd", mTDD_GateDelay2nd);
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay 2nd not numeric = " + delay2nd);
            }
        }
        // Gate period mode: "1" or "Manual" means manual, anything else auto.
        String periodMode = data.getnGatePeriodMode();
        if (periodMode != null && !periodMode.isEmpty()) {
            periodMode = periodMode.trim();
            mTDD_StdManual = (periodMode.equals("1") || periodMode.equalsIgnoreCase("Manual"));
            // The trimmed reply is stored as it is, for example "Manual", not as the derived
            // boolean.
            sp.putString("tdd_automan", periodMode);
        }
        String zeroSpanTime = data.getfGateZeroSpanTime();
        if (zeroSpanTime != null && !zeroSpanTime.isEmpty()) {
            try {
                mTDD_ZeroSpanTime = String.valueOf((Double.parseDouble(zeroSpanTime) / 1000.0));
            } catch (NumberFormatException e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "zero span time reply is not numeric = " + zeroSpanTime);
            }
            // the current value is stored even if the reply was not numeric.
            sp.putString("tdd_zero_span_time", mTDD_ZeroSpanTime);
        }
        String dualGate = data.getnDualGate();
        if (dualGate != null && !dualGate.isEmpty()) {
            dualGate = dualGate.trim();
            // Anything other than "On" (any case) or "1" turns dual gate off, and the result is
            // stored as a boolean.
            mTDD_DualGated = (dualGate.equalsIgnoreCase("On") || dualGate.equals("1"));
            sp.putBoolean("tdd_dualgate", mTDD_DualGated);
        }
        sp.apply();
        mTDD_GateDelayHundredths = 0;
        mTDD_GateDelay2ndHundredths = 0;
        mTDD_GateLengthHundredths = 0;

        // refresh the GUI
        String ms;
        // Both delay views show the 1st or the 2nd delay depending on the current selection. The
        // selection is read here, before the single-gate reset further down.
        ms = String.format("%.3f", Double.parseDouble((mTDD_GateDelaySelection == 0) ? mTDD_GateDelay1st : mTDD_GateDelay2nd)) + " ms";
        tv_tdd_gatedelay_value.setText(ms);
        tv_tdd_gatedelay_value_rev.setText(ms);
        ms = String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms";
        tv_tdd_gatelength_value.setText(ms);
        tv_tdd_gatelength_value_rev.setText(ms);
        tv_tdd_gateperiod_value_rev.setText(String.format("%.3f", Double.parseDouble(mTDD_GatePeriod)) + " ms");
        tv_tdd_zerospantime_value.setText(String.format("%.3f", Double.parseDouble(mTDD_ZeroSpanTime)) + " ms");

        // update the chart.
        double delay1stValue, lengthValue;
        delay1stValue = Double.parseDouble(mTDD_GateDelay1st);
        lengthValue = Double.parseDouble(mTDD_GateLength);

        // Update the model before repositioning the gate lines.
        mSpectrumChartService.setZeroSpanTime(Double.parseDouble(mTDD_ZeroSpanTime));
        mSpectrumChartService.setDualGateOnOff(mTDD_DualGated);

        /*
         * Position the gate lines from left to right:
         * 1st gate end = GD1 + GL
         * 1st delay    = GD1
         * Dual gated only:
         * 2nd delay    = GD1 + GL + GD2
         * 2nd gate end = GD1 + GL + GD2 + GL
         */
        mSpectrumChartService.setGateLength(delay1stValue + lengthValue, true);
        // With the defaults GD1 1.3 and GL 0.7, the 1st gate end is at 2.0 and the 1st delay at
        // 1.3.
        mSpectrumChartService.setGateDelay1st(delay1stValue, true);

        if (mTDD_DualGated) {
            double delay2ndValue, length2ndValue, current_pos;
            delay2ndValue = Double.parseDouble(mTDD_GateDelay2nd);
            // The 2nd gate reuses the same gate length as the 1st, because there is no separate
            // 2nd length.
            length2ndValue = Double.parseDouble(mTDD_GateLength);

            // With the defaults GD2 1.0, the 2nd delay is 1.3 + 0.7 + 1.0 = 3.0 and the 2nd gate
            // end is 3.0 + 0.7 = 3.7.
            current_pos = delay1stValue + lengthValue + delay2ndValue;
            mSpectrumChartService.setGateDelay2nd(current_pos, true);
            current_pos += length2ndValue;
            mSpectrumChartService.setGateLength2nd(current_pos, true);
        } else {
            // Clean up the 2nd gate lines.
            mSpectrumChartService.clearGateDelay2nd();
        }

        // While a gated sweep is running, the gate lines placed above are all removed again before
        // the chart is drawn.
        if (mTDD_GatedSweepActive) {
            mSpectrumChartService.clearAllGateSeries();
        }

        // Render the chart.
        mSpectrumChartService.refreshChart();

        // gatedsweep auto/manual button
        iv_tdd_period_auto_rev.setImageResource((mTDD_StdManual) ? R.drawable.map_spectrum_control_gatedsweep_switch_manual : R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
        // dual gate on/off button
        iv_tdd_dualgate.setImageResource((mTDD_DualGated) ? R.drawable.button_switch_vertical_on_74x104px : R.drawable.button_switch_vertical_off_74x104px);
        // The image is set from the selection only while dual gate is on.
        if (mTDD_DualGated)
            iv_tdd_gatedelay_selection.setImageResource((mTDD_GateDelaySelection == 0) ? R.drawable.button_switch_vertical_delay1_74x104px : R.drawable.button_switch_vertical_delay2_74x104px);
        else {   // single gate: show the selection as inactive and reset it to the 1st delay.
            iv_tdd_gatedelay_selection.setImageResource(R.drawable.button_switch_vertical_inactive_74x104px);
            mTDD_GateDelaySelection = 0;
        }
        // Select the signal type in the spinner if it is in range.
        if (mTDD_StdSignal >= 0 && mTDD_StdSignal < spinner_tdd_tech.getAdapter().getCount()) {
            spinner_tdd_tech.setSelection(mTDD_StdSignal);
        } else {
            Log.w("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "spinner selection out of range = " + mTDD_StdSignal);
        }
    }
}
