package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;

public class MapsActivity extends FragmentActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private boolean mStatusSpectrumSetupApplied = false;
    private boolean mPowerLimit_line_current = true;
    private boolean mStatusRunning = false;
    private boolean mStatusFullSpec = false;
    private boolean mGatedSweepActive = false;
    private boolean mStatusRewindMode = false;
    private boolean mStatusHold = false;
    private boolean mRanTagsEnable = false;
    private boolean mIsTagsMode = false;
    private int mPowerLimit_current = -50;
    private int mMeasureMode = 0;
    private int mSpectroCnt = 1;        // sweep counter for the spectrogram log
    private int mMarker_activeNo = 0;
    // Tracking
    private int mTrackingPos = 250;
    private int mStatusStationaryTicks = 0;
    private int mTracesSinceSpecInfo = 0;
    private float mMeasureBW = 1;
    private float mMaxTData = 0;
    private String mCenterFreq = "2020000000";
    private String mSpan = "20000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mTrackingFreq = "";
    private String mColorPoor = "-130.00";
    private String mColorExcellent = "-70.00";
    private SpectrumSetupData mSetupData = new SpectrumSetupData();
    private ArrayBlockingQueue<Trace> q_TraceDataQ = null;

    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();    // Arraylist of markers
    private ArrayList<ArrayList<String>> mTraceSpectroArray = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode = new ArrayList<>();
    private ArrayList<ArrayList<String>> mTmpArray = new ArrayList<>();
    private int[] mColorTable;
    private MapsSpectrogram mSpectrogram;
    private ChartService_spectrum mSpectrumChartService;
    private ChartService_rssi mService_rssi;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ===== Instrument connection =====
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // The instrument counts as networked only when the connection type is exactly "wifi";
            // the comparison is case-sensitive.
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    private SpectroSurfaceMini SpectroMiniSurfaceView;
    private ProgressDialog spectrumSetupDialog;
    private ColorBar cb;
    private TextView tv_ColorTableStart;
    private TextView tv_ColorTableStart_spectro;
    private TextView tv_ColorTableEnd;
    private TextView tv_ColorTableEnd_spectro;
    private TextView tv_chartFrequency;
    private TextView tv_maxdata;    // max value in chart
    private TextView tv_mapview_gtsweep_Icon;
    private TextView tv_map_spectrumhold;
    private TextView tv_spectrumhold;
    private ImageView iv_gatedsweep;
    private RelativeLayout rl_chp_bar;

    private MapsFPS mMapsFps;        // Fps for MapsActivity

    /**
     * spectrogram logging to a file
     */
    public class SpectoLoggingToFile extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... Void) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "flushing the rewind log at sweep = " + mSpectroCnt);
            ArrayList<String> entry;
            File spectroFile = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
            // The writer opens in append mode, so each flush adds lines to the one log file until
            // delSpectrodata removes it.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(spectroFile, true))) {        // first, open a file
                for (Iterator<ArrayList<String>> i = mTmpArray.iterator(); i.hasNext(); ) {
                    entry = i.next();
                    bw.write(Arrays.toString(entry.toArray()));    // write to a file
                    bw.newLine();
                }
            } catch (Exception e) {
                // A failed write is only logged. That batch was already cleared from the live
                // cache, so its sweeps are not written.
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not write the spectrogram log", e);
            }
            return null;
        }
    }

    /**
     * Handle message for Chart
     */
    private void chart_handleMessage() {
        // In rewind mode the queue is not polled, so incoming traces stay queued until rewind
        // ends.
        if (mStatusRewindMode)
            return;

        // Hold redraws with the stored data and the current limit line without taking anything off
        // the queue.
        if (mStatusHold) {        // If in hold mode, then just update from stored values
            boolean enforceLimits = mPowerLimit_line_current;
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "chart handler, limit on = " + enforceLimits);
            if (enforceLimits) {
                mSpectrumChartService.setLimitline(mPowerLimit_current);
            }
            mSpectrumChartService.setIsLimitLine(enforceLimits);
            mSpectrumChartService.refreshChart(enforceLimits);
            mService_rssi.setIsLimitLine(enforceLimits);
            return;
        }

        // Check if item is there
        if (q_TraceDataQ.isEmpty())
            return;

        // Update chart fps
        mMapsFps.onChartUpdate();

        // Update the markerpanel
        tv_maxdata.setText(String.valueOf((Math.round(mMaxTData * 100.0) / 100.0)));

        // Fetch samples off the data queue
        Trace trace = q_TraceDataQ.poll();
        mSpectrumChartService.updateChart(trace);

        try {
            // The counter is reset to 0 right after its post-increment test, so the test always
            // sees 0 when it is reached. Every trace that gets this far refreshes the setup data
            // below.
            if (mTracesSinceSpecInfo++ % 5 == 0) {
                mTracesSinceSpecInfo = 0;

                int attenuation = trace.getAttenuation();
                String preamp = trace.getPreamp();
                String RBW = trace.getRBW();
                String VBW = trace.getVBW();
                String RatioVBWRBW = trace.getVBWRBW();
                String Average = trace.getAverage();
                String centerFreqStr = trace.getCenterFreqStr();
                String startFreqStr = trace.getStartFreqStr();
                String stopFreqStr = trace.getStopFreqStr();
                // With gated sweep on, the displayed span comes from the gate span, not the sweep
                // span.
                String spanForData = mGatedSweepActive ? trace.getSpanGate() : trace.getSpanStr();
                String refLevel = trace.getReferenceLevel();
                String scaleStr = trace.getScale();
                String externalOffset = trace.getExternalOffset();
                String externalOffsetMode = trace.getExternalOffsetMode();
                String preamp2 = trace.getPreampSecond();
                String ssbFrequency = trace.getSSBFrequency();
                String gscnStr = trace.getSyncGSCN();
                String tagsTech = trace.getTechMode();
                String tagsSync = trace.getSyncStatus();

                if (centerFreqStr != null)
                    mSetupData.setLiCenterFreq(mhzText(centerFreqStr));

                if (startFreqStr != null)
                    mSetupData.setLiStartFreq(mhzText(startFreqStr));

                if (stopFreqStr != null)
                    mSetupData.setLiStopFreq(mhzText(stopFreqStr));

                if (spanForData != null)
                    mSetupData.setLiSpan(mhzText(spanForData));

                if (preamp != null)
                    mSetupData.setnPreampMode(preamp);

                if (preamp2 != null)
                    mSetupData.setnPreamp2Mode(preamp2);

                if (RBW != null)
                    mSetupData.setnRBW(mhzText(RBW));

                if (VBW != null)
                    mSetupData.setnVBW(mhzText(VBW));

                if (RatioVBWRBW != null)
                    mSetupData.setnVBWRBW((RatioVBWRBW));

                if (Average != null)
                    mSetupData.setnAverage((Average));

                if (refLevel != null)
                    mSetupData.setfRefLevel((refLevel));

                if (scaleStr != null)
                    mSetupData.setnScaleDiv((scaleStr));

                if (externalOffset != null)
                    mSetupData.setfExternalOffset((externalOffset));

                if (externalOffsetMode != null)
                    mSetupData.setnExternalOffsetMode((externalOffsetMode));

                // A negative attenuation is shown as "0".
                mSetupData.setnAttenuation(attenuation >= 0 ? String.valueOf(attenuation) : "0");

                if (tagsTech != null)
                    mSetupData.setTechMode(tagsTech);

                if (ssbFrequency != null)
                    mSetupData.setSSBFrequency(mhzText(ssbFrequency));

                if (gscnStr != null)
                    mSetupData.setGSCN(gscnStr);

                if (tagsSync != null)
                    mSetupData.setTAGSSyncStatus(tagsSync);

                refreshBottomInfo(mSetupData);        // Show the spectrum settings at the bottom
                setChpBarWidth();

                // Everything in this block runs only for the first trace after the flag is
                // cleared.
                if (!mStatusSpectrumSetupApplied) {        // Spectrum Information cache
                    mStatusSpectrumSetupApplied = true;

                    //presetting the measurement BW after the bands are known
                    if (EagleeyeConvert.isNumericDouble(mSpan)) {
                        float nBand = Float.parseFloat(mSpan);
                        // The measurement bandwidth is clamped to the span, and this happens once,
                        // on the first applied setup. The preference stores it divided by 1E06, so
                        // 20000 is saved as "0.02".
                        if (mMeasureBW > nBand) {
                            mMeasureBW = nBand;
                            mSpectrumChartService.setChbw(nBand);
                            applyMeasureMode();

                            //save the preference
                            SharedPreferences.Editor editor =
                                    PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                            editor.putString("masureBW", String.valueOf(mMeasureBW / 1E06F));
                            editor.apply();
                        }
                    }

                    // log the applied setup
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: first setup applied:");
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: attenuation = " + attenuation);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: preamp = " + preamp);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: rbw = " + RBW);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: vbw = " + VBW);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: vbwRbw = " + RatioVBWRBW);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: average = " + Average);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: centerFreq = " + centerFreqStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: startFreq = " + startFreqStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: stopFreq = " + stopFreqStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: span = " + spanForData);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: refLevel = " + refLevel);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: scale = " + scaleStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: preamp2 = " + preamp2);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: ssbFrequency = " + ssbFrequency);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: gscn = " + gscnStr);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: tagsTech = " + tagsTech);
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "\tMAPS_ACTIVITY: tagsSync = " + tagsSync);

                    // The setup dialog stays up until the first trace with settings has been
                    // applied.
                    dismissConnectDialog(spectrumSetupDialog, "spectrum setup");
                }
            }
        } catch (Exception e) {
            // An exception here skips the rest of the settings update, but the marker readout and
            // spectrogram below still run for this trace.
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "chart handler could not apply the spectrum settings", e);
        }

        // Measure mode 2: show the trace frequency and peak in the marker readout
        if (mMeasureMode == 2) {
            // Mode 2 needs an active marker, so marker 1 is chosen when none is set.
            if (mMarker_activeNo == 0) {
                mMarker_activeNo = 1;
            }
            setMarkerReadout(freqText(String.valueOf(trace.getFrequency())), trace.getmMaxTraceData());
        } else {
            updateMarkerInfoTxt();
        }
        Spectrogram_handleMessage(trace);
    }

    private void setCenterFrequency(String str) {
        // The prefix is picked in a fixed order: gated sweep first, then interference when not in
        // tags mode, then RAN or TAGS. The query and span commands follow the same order.
        String cmd = mGatedSweepActive ? "SPECtrum:FREQuency:CENTer "
                : !mIsTagsMode ? "INTERference:FREQuency:CENTer "
                : mRanTagsEnable ? "RAN:FREQuency:CENTer " : "TAGS:FREQuency:CENTer ";
        String command = cmd + str + " MHz";
        mInstrument.write(command);
    }

    private String queryCenterFrequency() throws IOException {
        String command = mGatedSweepActive ? "SPECtrum:FREQuency:CENTer"
                : !mIsTagsMode ? "INTERference:FREQuency:CENTer"
                : mRanTagsEnable ? "RAN:FREQuency:CENTer" : "TAGS:FREQuency:CENTer";
        // Appending '?' turns the setter command into its query form. Trim removes surrounding
        // whitespace from the reply before it is parsed.
        return mInstrument.query(command + '?').trim();
    }

    private void request_SpectrumData_Range() {
        try {
            String startValue_old = queryCenterFrequency();
            // An empty reply leaves the instrument's center frequency unchanged.
            if (startValue_old.isEmpty()) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not query the center frequency on connect: empty reply");
                return;
            }

            // reply is in MHz; reset the center to 2000 MHz if it is out of range
            double dStartValue = Double.parseDouble(startValue_old) * 1000000;
            // The reply is in MHz, so it is scaled to Hz; "2020" becomes 2.02E09. The accepted
            // range is 9.5 kHz to 5.9999995 GHz, and anything outside it resets the center.
            if ((dStartValue < 9500.0) || (dStartValue > 5.9999995E09)) {
                // This method does blocking I/O, so the toast is posted through the main-looper
                // handler to reach the UI thread.
                mainHandler.post(() -> Toast.makeText(MapsActivity.this, R.string.specCtrl_toast_err_ca5g_6g_freq_center, Toast.LENGTH_LONG).show());
                setCenterFrequency("2000");
            }

        } catch (IOException e) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not query the center frequency on connect: " + e);
        }
    }

    private void setSpan(String str) {
        String cmd = mGatedSweepActive ? "SPECtrum:FREQuency:SPAN "
                : !mIsTagsMode ? "INTERference:FREQuency:SPAN "
                : mRanTagsEnable ? "RAN:TSPE:FREQuency:SPAN " : "TAGS:FREQuency:SPAN ";
        // In RAN tags mode the span goes under "RAN:TSPE:", unlike the center frequency, which
        // uses "RAN:".
        String command = cmd + str + " MHz";
        mInstrument.write(command);
    }

    private void showHoldLabel(boolean show) {
        // In hold, the map label shows only in full-spectrum view and the other label only outside
        // it. Both are hidden when hold is off.
        tv_map_spectrumhold.setVisibility((show && mStatusFullSpec) ? View.VISIBLE : View.GONE);
        tv_spectrumhold.setVisibility(((!show) || mStatusFullSpec) ? View.GONE : View.VISIBLE);
    }

    // ========================================== //
    //        Channel power band handler                //
    // ========================================== //
    private void chpband_handleMessage(Message msg) {
        boolean statusFLag = (boolean) msg.obj;
        // Both colours use 0x40 alpha, about 25 % opaque. A true flag gives the red-orange tint
        // and false gives green.
        rl_chp_bar.setBackgroundColor(statusFLag ? 0x40FF3300 : 0x4033FF00);
    }

    // ========================================== //
    //        Spectrogram handler                //
    // ========================================== //

    private void Spectrogram_handleMessage(Trace trace) {
        // if no trace, do nothing
        if (trace == null)
            return;

        // Add sweep to the library
        Bitmap bmp = mSpectrogram.addSweep(trace.getFloatData());
        if (bmp != null) {
            // Update the bitmap
            SpectroMiniSurfaceView.drawSpectro(bmp);
            SpectroMiniSurfaceView.invalidate();
        }

        // If Running state and not stationary too long, cache the trace data for the spectrogram log
        if (mStatusRunning && mStatusStationaryTicks < 25) {
            mTraceSpectroArray.add(MapsSpectrogram.copyOf(trace.getTdata()));
            // mSpectroCnt starts at 1 and grows only after a sweep is cached, so the first flush
            // happens when the 100th cached sweep arrives. It then happens every 100 cached
            // sweeps.
            if (mSpectroCnt % 100 == 0) { /* flush every 100 sweeps */
                // The background writer gets a shallow copy of the outer list, so clearing
                // mTraceSpectroArray next does not empty the batch it is writing.
                mTmpArray = (ArrayList) mTraceSpectroArray.clone();
                new SpectoLoggingToFile().execute();
                // clear the cached sweeps once handed to the log writer
                mTraceSpectroArray.clear();
            }
            mSpectroCnt++;
        }
    }

    private void loadSpectrodata() { /* read spectro data from FS */
        // Rewind works on a copy of the sweeps cached since the last flush, so later sweeps do not
        // change what is being rewound.
        mTraceSpectroArray_forRewindmode = (ArrayList) mTraceSpectroArray.clone();
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "loading spectro, size = " + mTraceSpectroArray.size());
        new RewindSpectroLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void delSpectrodata() {
        File spectroFile = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
        if (spectroFile.exists()) {
            boolean result = spectroFile.delete();
            if (!result)
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not delete the rewind log = " + spectroFile);
        }
    }

    private Bitmap getCurrentSpectro() {
        return mSpectrogram.snapshot();
    }

    private Bitmap getCurrentSpectroFull() {
        Point size = EagleeyeUtils.getScreenResolution(this);
        // The snapshot is scaled to the full screen resolution.
        return mSpectrogram.snapshotScaled(size.x, size.y);
    }

    private void setRewindSpectroview(int val) {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind spectro, index = " + val + ", markers = " + mMarkerArray.size() + ", spectro = " + mTraceSpectroArray.size() + ", spectro for rewind = " + mTraceSpectroArray_forRewindmode.size());
        new RewindSpectroRepaintTask().execute(getMarkerPositionOnSpectro(val), val);
    }

    private void updateSpectro(Bitmap bmp) {
        // Update the bitmap
        SpectroMiniSurfaceView.drawSpectro(bmp);
    }

    private Bitmap makeSpectroBitmap(Trace trace) {
        return mSpectrogram.addSweep(trace.getTdata());
    }

    private int getColor_spectro_clearance(float BandSignalLevel) {
        // Empty thresholds are handled first because parsing an empty string would throw a
        // NumberFormatException.
        if (mColorPoor.isEmpty() || mColorExcellent.isEmpty()) {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "no clearance colour thresholds set, colouring this point black");
            return MapsGraphics.opaque(0);
        }
        // The span from poor to excellent is split into 10 colour steps. With the defaults, (-70 -
        // -130) / 10 = 6 dB per step.
        double step = (Double.parseDouble(mColorExcellent) - Double.parseDouble(mColorPoor)) / 10;
        int color = cb.getColorCode(BandSignalLevel, Float.parseFloat(mColorExcellent), (float) step);
        return MapsGraphics.opaque(color);
    }

    private void refreshColourScale() {
        float refLevel = Float.parseFloat(mRefLevel);
        // The bottom label is the reference level minus ten divisions. With the defaults, 0 - 10 *
        // 10 gives -100.
        float dorBottom = refLevel - 10 * Float.parseFloat(mScale);
        tv_ColorTableStart.setText(String.valueOf((int) refLevel));
        tv_ColorTableEnd.setText(String.valueOf((int) dorBottom));
        tv_ColorTableStart_spectro.setText(mColorExcellent);
        tv_ColorTableEnd_spectro.setText(mColorPoor);

        // colour table covers -200 dBm upwards in 1 dB steps
        float tmpLevel = -200.0F;
        // Index i holds the colour for i - 200 dBm, so the 300 entries cover -200 through +99 dBm.
        // mColorTable must hold at least 300 entries.
        for (int i = 0; i < 300; i++, tmpLevel++) {
            mColorTable[i] = getColor_spectro_clearance(tmpLevel);
        }
    }

    // ========================================== //
    //             Marker handler                //
    // ========================================== //
    private void applyMeasureMode() {
        mSpectrumChartService.setmMeasureMode(mMeasureMode, mTrackingPos, mStatusFullSpec);
    }

    private void refreshTrackingFreqLabel() {
        mTrackingFreq = String.valueOf(getFreq(mTrackingPos));
        // This is an exact string comparison, so the center label appears only when both strings
        // match character for character.
        String prefix = mCenterFreq.equals(mTrackingFreq) ?
                getString(R.string.mapsactivity_minispec_freq_center) : getString(R.string.mapsactivity_minispec_freq);
        String label = prefix + " " + freqText(mTrackingFreq);
        tv_chartFrequency.setText(label);
    }

    private void setGatedSweepActive(boolean val) {
        iv_gatedsweep.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
        tv_mapview_gtsweep_Icon.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
        // The command builders read this flag, so it decides which prefix the next frequency or
        // span command uses.
        mGatedSweepActive = val;
    }
}
